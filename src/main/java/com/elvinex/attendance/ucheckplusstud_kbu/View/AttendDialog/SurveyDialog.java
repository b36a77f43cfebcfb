/*
 * A student health-survey dialog that asks the server on construction whether today's survey is
 * already done. If it is, the dialog reports success and closes; otherwise initUI wires the form.
 * The user picks a temperature state, ticks the checkboxes and submits. sendSurvey checks the
 * input, copies the user profile and form answers into mAccessUserInfoItem, and
 * requestAccessRecord posts them as a check-in. Every outcome reaches the caller through
 * OnSurveyListener.onSurveyDone, except a token or phone error, which wipes the stored user data
 * and restarts registration instead.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_Access.AccessUserInfoItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SurveyDialog extends BaseRequestableDialog {

    private ImageView mFoldIv;
    private LinearLayout mFoldContainerLL;
    private CheckBox mFullAgreementCb;
    private CheckBox mChulgukCb;
    private CheckBox mCoronaSymptomsCb;
    private CheckBox mPrivacyAgreementCb;
    private TextView mPrivacyAgreementTv;
    private Button mSendQuestionBtn;
    private Button mSendCancelBtn;
    private Button mTempNormalBtn;
    private Button mTempAbnormalBtn;
    /**
     * Stays "" until a temperature button is tapped, then holds "Y" or "N"; sendSurvey will not
     * submit while it is empty.
     */
    private String mTempIsOk = "";
    /**
     * Sent as visit_purpose and visit_place in the check-in; both remain empty strings when the
     * single-argument constructor is used.
     */
    private String mPurpose = "";
    private String mPlace = "";
    /**
     * Filled by sendSurvey just before requestAccessRecord, whose getParams reads these fields
     * when Volley builds the request body.
     */
    private AccessUserInfoItem mAccessUserInfoItem = new AccessUserInfoItem();

    /**
     * The flag is true when today's survey was already submitted or the check-in succeeded. It is
     * false on cancel, on a server error, on a parse failure or on a network failure.
     */
    public interface OnSurveyListener {
        void onSurveyDone(boolean isSend);
    }

    /**
     * May be null; every callback site checks it first. Volley delivers responses on the main
     * thread after the current work finishes, so a listener set right after construction still
     * receives the first result.
     */
    private OnSurveyListener mListener;

    public void setOnSurveyListener(OnSurveyListener listener) {
        mListener = listener;
    }

    /**
     * Leaves mPurpose and mPlace as empty strings, so the check-in sends empty purpose and place
     * values.
     */
    public SurveyDialog(Context context) {
        super(context);
        init();
    }

    public SurveyDialog(Context context, int themeResId, String a_purpose, String a_place) {
        super(context, themeResId);
        mPurpose = a_purpose;
        mPlace = a_place;
        init();
    }

    /**
     * Only the temperature buttons get listeners here; the checkboxes, fold icon and send/cancel
     * buttons stay inert until initUI runs on a successful status reply. Every construction fires
     * one status request.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.survey_dialog, null);
        mFoldIv = view.findViewById(R.id.survey_fold_iv);
        mFoldContainerLL = view.findViewById(R.id.survey_fold_container_ll);
        mFullAgreementCb = view.findViewById(R.id.survey_full_agreement_cb);
        mChulgukCb = view.findViewById(R.id.survey_chulguk_cb);
        mCoronaSymptomsCb = view.findViewById(R.id.survey_corona_symptoms_cb);
        mPrivacyAgreementCb = view.findViewById(R.id.survey_privacy_agreement_cb);
        mPrivacyAgreementTv = view.findViewById(R.id.survey_privacy_agreement_tv);
        mSendQuestionBtn = view.findViewById(R.id.survey_send_question_btn);
        mSendCancelBtn = view.findViewById(R.id.survey_send_cancel_btn);
        mTempNormalBtn = view.findViewById(R.id.survey_temp_normal_btn);
        mTempAbnormalBtn = view.findViewById(R.id.survey_temp_abnormal_btn);


        // Marks normal and repaints both buttons, blue with white text for the chosen one and
        // white with black text for the other, so they act as a two-way toggle.
        mTempNormalBtn.setOnClickListener(v->{
            mTempIsOk = "Y";

            mTempNormalBtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_feedback_selector_blue));
            mTempNormalBtn.setTextColor(Color.WHITE);
            mTempAbnormalBtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_feedback_selector_white));
            mTempAbnormalBtn.setTextColor(Color.BLACK);
        });
        // Mirror of the normal button, storing "N" and swapping the two button styles.
        mTempAbnormalBtn.setOnClickListener(v->{
            mTempIsOk = "N";

            mTempNormalBtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_feedback_selector_white));
            mTempNormalBtn.setTextColor(Color.BLACK);
            mTempAbnormalBtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.button_feedback_selector_blue));
            mTempAbnormalBtn.setTextColor(Color.WHITE);
        });

        setContentView(view);

        // The endpoint is the university access base URL with "/api/survey" appended.
        requestSurveyStatus(UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/survey");
    }


    /**
     * Posts user_key (the student number) and user_type "S". Result 0 shows the mapped message,
     * may log out, and reports false. Result 1 hands the "value" object to initUI. Any other
     * result, or an empty body, only hides the progress dialog.
     */
    private void requestSurveyStatus(final String url) {
        showProgressDialog(getContext().getString(R.string.loading));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(response);
                        // optInt yields 0 when "result" is absent, so a reply without it takes the
                        // error branch.
                        int result = obj.optInt("result");
                        String resultMsgCd = obj.optString("result_msg_cd");
                        switch (result) {

                            case 0: { //오류
                                if (!TextUtils.isEmpty(resultMsgCd)) {
                                    Toast.makeText(getContext(),CommonUtil.getResultMsgResFromResultString(resultMsgCd,getContext()),Toast.LENGTH_SHORT).show();
                                    // Both an invalid token and an incorrect phone end the session
                                    // through tokenInvalidProc.
                                    if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCd) ||
                                            "error.api.incorrect_phone".equalsIgnoreCase(resultMsgCd)) {
                                        tokenInvalidProc();
                                    } else if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCd)) {
                                        String resultMsg = CommonUtil.getResultMsgResFromResultString(resultMsgCd,getContext());
                                        Toast.makeText(getContext(),resultMsg,Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ULog.e("[오류] 데이터 수신 실패 : " + obj.toString() + " url : " + url);
                                }
                                hideProgressDialog();
                                if (mListener != null) {
                                    mListener.onSurveyDone(false);
                                }
                                break;
                            }

                            case 1: { //성공
                                // If "value" is missing, initUI throws on the null object. The
                                // inner catch logs it and reports false.
                                JSONObject value = obj.optJSONObject("value");
                                initUI(value);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Catches JSON parse errors and anything thrown from initUI, and reports
                        // false to the listener.
                        ULog.e("requestSurveyStatus 알 수 없는 오류 : " + e.getMessage());
                        if (mListener != null) {
                            mListener.onSurveyDone(false);
                        }
                    }
                } catch (Exception e) {
                    ULog.e("requestSurveyStatus 알 수 없는 오류 2 : " + e.getMessage());
                } finally {
                    // Runs on every path, including the early return for an empty body, so the
                    // progress dialog never stays up after a reply.
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // A transport failure reports false and then shows the generic network error
                // alert.
                hideProgressDialog();
                if (mListener != null) {
                    mListener.onSurveyDone(false);
                }
                showAlertDialog(getContext().getString(R.string.dialog_tag),getContext().getString(R.string.network_error),true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_key", UserInformation.getInstance(getContext()).getsNumber());
                // "S" marks the caller as a student; the check-in request sends the same value.
                params.put("user_type","S");
                return params;
            }
        };

        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }


    /**
     * Clears the stored user information and resets the last update date. It then starts
     * RegistStudActivity with NEW_TASK and CLEAR_TASK, so the back stack is dropped, and dismisses
     * the dialog. The listener is not called on this path.
     */
    private void tokenInvalidProc() {
        UserInformation.getInstance(getContext()).clearData();
        Setting.getInstance(getContext()).setLastUpdateDate(null);
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
        dismiss();
    }


    /**
     * When "today_survey_yn" equals "Y", ignoring case, the form is never shown: the listener gets
     * true and the dialog closes. Any other value, including a missing one, leads to the listener
     * wiring below.
     */
    private void initUI(JSONObject obj) {
        String todayYn = obj.optString("today_survey_yn");
        if ("Y".equalsIgnoreCase(todayYn)) {
            if (mListener != null) {
                mListener.onSurveyDone(true);
            }
            dismiss();
            return;
        }



        // Both the paint flag and the paint's underline are set so the label reads as a link;
        // tapping it opens the privacy agreement text in an alert.
        mPrivacyAgreementTv.setPaintFlags(mPrivacyAgreementTv.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyAgreementTv.getPaint().setUnderlineText(true);
        mPrivacyAgreementTv.setOnClickListener(v->{
            showAlertDialog(getContext().getString(R.string.access_survey_privacy_agreement),
                    getContext().getString(R.string.access_survey_privacy_agreement_contents),true);
        });


        mFullAgreementCb.setOnCheckedChangeListener((v,isChecked)->{
            // The change spreads to the three item boxes only while this box is in the pressed
            // state. When the item listeners call setChecked on it while it is not pressed, the
            // items are left alone.
            if (v.isPressed()) {
                mChulgukCb.setChecked(isChecked);
                mCoronaSymptomsCb.setChecked(isChecked);
                mPrivacyAgreementCb.setChecked(isChecked);
            }
        });
        mChulgukCb.setOnCheckedChangeListener((v,isChecked)->{
            // The full box is ticked only when all three items are ticked; any other state clears
            // it. For example, with privacy and symptoms ticked, ticking this box ticks the full
            // box, and unticking it clears the full box again.
            if ( isChecked && mCoronaSymptomsCb.isChecked() && mPrivacyAgreementCb.isChecked() ) {
                mFullAgreementCb.setChecked(isChecked);
            } else {
                mFullAgreementCb.setChecked(false);
            }
        });
        mCoronaSymptomsCb.setOnCheckedChangeListener((v,isChecked)->{
            // Same rule as the other item boxes, checked from this box's side.
            if ( isChecked && mChulgukCb.isChecked() && mPrivacyAgreementCb.isChecked() ) {
                mFullAgreementCb.setChecked(isChecked);
            } else {
                mFullAgreementCb.setChecked(false);
            }
        });
        mPrivacyAgreementCb.setOnCheckedChangeListener((v,isChecked)->{
            // Same rule as the other item boxes, checked from this box's side.
            if ( isChecked && mChulgukCb.isChecked() && mCoronaSymptomsCb.isChecked() ) {
                mFullAgreementCb.setChecked(isChecked);
            } else {
                mFullAgreementCb.setChecked(false);
            }
        });


        mFoldIv.setOnClickListener(v->{
            // Clicking the icon toggles the folded container between VISIBLE and GONE and switches
            // the arrow image to match.
            if (mFoldContainerLL.getVisibility() == View.VISIBLE) {
                mFoldContainerLL.setVisibility(View.GONE);
                mFoldIv.setImageResource(R.drawable.expand_down);
            } else {
                mFoldContainerLL.setVisibility(View.VISIBLE);
                mFoldIv.setImageResource(R.drawable.expand_up);
            }
        });


        mSendQuestionBtn.setOnClickListener(v->{
            sendSurvey();
        });

        // Cancel reports false before dismissing, so the caller can tell it apart from a completed
        // survey.
        mSendCancelBtn.setOnClickListener(v->{
            if (mListener != null) {
                mListener.onSurveyDone(false);
            }
            dismiss();
        });
    }


    /**
     * Only the temperature choice and the privacy box are required. The other two boxes are
     * optional and are sent as "Y" or "N" according to their state.
     */
    private void sendSurvey() {
        if (TextUtils.isEmpty(mTempIsOk)) {
            showAlertDialog(getContext().getString(R.string.dialog_tag),
                    getContext().getString(R.string.access_survey_warn_temperature_not_entered),true);
            return;
        }

        if (!mPrivacyAgreementCb.isChecked()) {
            showAlertDialog(getContext().getString(R.string.dialog_tag),
                    getContext().getString(R.string.access_survey_warn_privacy_agreement_not_checked),true);
            return;
        }

        // Name, student number, department and phone come from the stored UserInformation at
        // submit time, not at construction.
        mAccessUserInfoItem.user_nm = UserInformation.getInstance(getContext()).getStudentName();
        mAccessUserInfoItem.user_cd = UserInformation.getInstance(getContext()).getsNumber();
        mAccessUserInfoItem.dept_nm = UserInformation.getInstance(getContext()).getUserDeptName();
        mAccessUserInfoItem.user_type = "S";
        mAccessUserInfoItem.user_phone_number = UserInformation.getInstance(getContext()).getUserPhoneNumber();
        mAccessUserInfoItem.temperature_yn = mTempIsOk;
        mAccessUserInfoItem.chulguk_yn = mChulgukCb.isChecked() ? "Y" : "N";
        mAccessUserInfoItem.corona_symptoms_yn = mCoronaSymptomsCb.isChecked() ? "Y" : "N";
        mAccessUserInfoItem.visit_purpose = mPurpose;
        mAccessUserInfoItem.visit_place = mPlace;

        // The check-in goes to the same base URL with "/api/checkin".
        requestAccessRecord(UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/checkin");
    }

    /**
     * Unlike the status request, no progress dialog is shown here. Result 0 with a token or phone
     * code logs out. Any other non-empty code reports false and shows its mapped message, and an
     * empty code does nothing. Result 1 reports true and dismisses.
     */
    private void requestAccessRecord(final String url) {
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                if(! TextUtils.isEmpty(response)){
                    JSONObject obj = new JSONObject(response);
                    // getInt throws when "result" is missing, unlike optInt in the status request,
                    // so such a reply lands in the catch and reports false.
                    int result = obj.getInt("result");
                    String resultMsgCd = obj.optString("result_msg_cd");
                    switch(result) {
                        case 0: {
                            if(! TextUtils.isEmpty(resultMsgCd)){
                                if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCd) ||
                                        "error.api.incorrect_phone".equalsIgnoreCase(resultMsgCd)) {
                                    tokenInvalidProc();
                                } else {
                                    if (mListener != null) {
                                        mListener.onSurveyDone(false);
                                    }
                                    showAlertDialog(getContext().getString(R.string.dialog_tag),CommonUtil.getResultMsgResFromResultString(resultMsgCd,getContext()),true);
                                }
                            }
                            break;
                        }

                        case 1:
                            if (mListener != null) {
                                mListener.onSurveyDone(true);
                            }
                            dismiss();
                            break;
                    }
                }
            } catch (Exception e) {
                // Any parse or callback failure is reported as false; the dialog stays open.
                if (mListener != null) {
                    mListener.onSurveyDone(false);
                }
            }
        }, error -> {
            // A network failure reports false and shows the network error alert; the dialog stays
            // open for another attempt.
            if (mListener != null) {
                mListener.onSurveyDone(false);
            }
            showAlertDialog(getContext().getString(R.string.dialog_tag),getContext().getString(R.string.network_error),true);
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>      params = new HashMap<String, String>();
                params.put("user_name",mAccessUserInfoItem.user_nm);
                params.put("user_key",mAccessUserInfoItem.user_cd);
                params.put("user_dept_name",mAccessUserInfoItem.dept_nm);
                params.put("user_type","S");
                params.put("user_phone",mAccessUserInfoItem.user_phone_number);
                // qr_code is always sent as an empty string.
                params.put("qr_code","");
                params.put("user_temp_yn",mAccessUserInfoItem.temperature_yn);
                params.put("visit_purpose",mAccessUserInfoItem.visit_purpose);
                params.put("visit_place",mAccessUserInfoItem.visit_place);
                // out_yn and corona_yn carry the two optional checkbox answers captured by
                // sendSurvey.
                params.put("out_yn",mAccessUserInfoItem.chulguk_yn);
                params.put("corona_yn",mAccessUserInfoItem.corona_symptoms_yn);
                return params;
            }
        };
        request.setRetryPolicy(getRequestPolicy());
        getRequestQueue().add(request);
    }


}
