/*
 * Sends a building check-in for a scanned QR code, carrying the visitor details and survey answers
 * held in the static TARGET_ACCESS_ITEM. show() puts up a progress dialog and posts to the
 * university access server's /api/checkin. A good reply opens SurveyActivity in forced-result mode
 * with the building name and check time, then finishes the calling Activity. Any other reply shows
 * an alert. TARGET_ACCESS_ITEM has to be set before show(), because the request reads it.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.SurveyActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_Access.AccessUserInfoItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checks in at the building whose QR code was scanned, with the survey answers that
 * SurveyActivity left in TARGET_ACCESS_ITEM before the scan. Success shows the result panel of a
 * new SurveyActivity in place of the calling screen.
 */
public class AccessQRDialog extends BaseRequestableDialog {
    /**
     * This is static, so it outlives the activity that filled it while the QR scanner runs.
     * requestAccessRecord reads it once per request.
     */
    public static AccessUserInfoItem TARGET_ACCESS_ITEM;

    private final Context mContext;
    private final String mQRCode;

    public AccessQRDialog(Context context, String qrCode) {
        super(context);
        mContext = context;
        mQRCode = qrCode;
        setCancelable(false);
    }

    @Override
    public void show() {
        // Only the progress dialog appears here; this dialog's own window is not shown before the
        // reply arrives.
        showProgressDialog(getContext().getString(R.string.loading));
        requestAccessRecord(UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/checkin");
    }

    private void requestAccessRecord(final String url) {
        // The item is captured before the request is queued. Volley calls getParams later, when it
        // builds the body, and it then uses this item even if TARGET_ACCESS_ITEM has changed in
        // between.
        final AccessUserInfoItem item = TARGET_ACCESS_ITEM;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            hideProgressDialog();
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject value = obj.optJSONObject("value");
                // Success needs both result 1 and a value object. Result 1 without a value falls
                // to the alert branch, which shows the message mapped from result_msg_cd.
                if (obj.optInt("result") == 1 && value != null) {
                    // IS_FORCE_RESULT makes SurveyActivity open on its result panel, showing
                    // FORCE_LOCATION and FORCE_DATE. AccessSurveyTest checks this with the
                    // building name.
                    Intent intent = new Intent(mContext, SurveyActivity.class);
                    intent.putExtra("IS_FORCE_RESULT", true);
                    intent.putExtra("FORCE_LOCATION", value.optString("building_nm"));
                    intent.putExtra("FORCE_DATE", value.optString("check_time"));
                    mContext.startActivity(intent);
                    // finish only happens when the context is an Activity. With any other context
                    // the new screen opens and nothing is closed.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                } else {
                    showAlertDialog(getContext().getString(R.string.dialog_tag), CommonUtil.getResultMsgResFromResultString(obj.optString("result_msg_cd"), getContext()), true);
                }
            } catch (Exception e) {
                // Any parse failure, such as a body that is not JSON, ends in the general error
                // alert.
                showAlertDialog(getContext().getString(R.string.dialog_tag), getContext().getString(R.string.error_general), true);
            }
        }, error -> {
            // A network error, or a timeout under mPolicy (which allows no retry), hides the
            // progress and shows the network error alert.
            hideProgressDialog();
            showAlertDialog(getContext().getString(R.string.dialog_tag), getContext().getString(R.string.network_error), true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server keys differ from the field names: user_cd is sent as user_key,
                // chulguk_yn as out_yn and corona_symptoms_yn as corona_yn.
                params.put("user_name", item.user_nm);
                params.put("user_key", item.user_cd);
                params.put("user_dept_name", item.dept_nm);
                params.put("user_type", item.user_type);
                params.put("user_phone", item.user_phone_number);
                params.put("qr_code", mQRCode);
                params.put("user_temp_yn", item.temperature_yn);
                params.put("visit_purpose", item.visit_purpose);
                params.put("visit_place", item.visit_place);
                params.put("out_yn", item.chulguk_yn);
                params.put("corona_yn", item.corona_symptoms_yn);
                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
}
