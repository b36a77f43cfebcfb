/*
 * Collects the student's number, name and phone, checks that none is empty, and posts them to the
 * university's regist endpoint. A reply with result 1 and a value object stores the token and the
 * student details in UserInformation. IntroActivity checks that token, so restarting there now
 * leads to the lecture sync instead of back to this form. Any other reply, an unparsable body or a
 * network error shows an alert and leaves the form filled so the user can send again.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers the student with number, name and phone, then starts over at IntroActivity.
 */
public class RegistStudActivity extends BaseFragmentActivity {

    private EditText mNumberEt;
    private EditText mNameEt;
    private EditText mPhoneEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar stays, but the student info and menu bars are hidden because there is no
        // registered student to show or navigate for yet.
        setStudentInfoBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);
        setContentView(R.layout.regist_stud_activity);

        mNumberEt = findViewById(R.id.regist_number_et);
        mNameEt = findViewById(R.id.regist_name_et);
        mPhoneEt = findViewById(R.id.regist_phone_et);
        findViewById(R.id.regist_send_btn).setOnClickListener(v -> {
            // Checked on the untrimmed text, so a field of only spaces passes here and is sent as
            // an empty value after trim.
            if (TextUtils.isEmpty(mNumberEt.getText()) || TextUtils.isEmpty(mNameEt.getText()) || TextUtils.isEmpty(mPhoneEt.getText())) {
                showAlertDialog(getString(R.string.dialog_tag), getString(R.string.regist_empty_field), true, false);
                return;
            }
            requestRegist(UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/regist");
        });
    }

    private void requestRegist(final String url) {
        // Captured once as finals, so getParams and the success handler use the same text even if
        // the fields are edited while the request runs.
        final String number = mNumberEt.getText().toString().trim();
        final String name = mNameEt.getText().toString().trim();
        final String phone = mPhoneEt.getText().toString().trim();
        setLoadingWrapperViewVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // Hidden first on every outcome, so the form is usable behind any alert that follows.
            setLoadingWrapperViewVisibility(View.GONE);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
            } catch (Exception e) {
                showAlertDialog(getString(R.string.dialog_tag), getString(R.string.error_general), true, false);
                return;
            }
            JSONObject value = jsonObject.optJSONObject("value");
            // Both must hold: result 1 with no value object also counts as failure, and the
            // server's result_msg_cd is turned into a message by CommonUtil.
            if (jsonObject.optInt("result") != 1 || value == null) {
                showAlertDialog(getString(R.string.dialog_tag), CommonUtil.getResultMsgResFromResultString(jsonObject.optString("result_msg_cd"), getContext()), true, false);
                return;
            }
            UserInformation userInfo = UserInformation.getInstance(getContext());
            // The user fields are stored only on success; IntroActivity decides registration
            // solely by whether this token is non-empty.
            userInfo.setToken(value.optString("token"));
            userInfo.setsNumber(number);
            userInfo.setStudentName(name);
            userInfo.setUserPhoneNumber(phone);
            userInfo.setNewUnivVersionUserYN(value.optString("new_univ_version_user_yn"));
            userInfo.setUseAttendPopupYn(value.optString("use_attend_popup_yn"));
            // Goes through IntroActivity rather than straight to the pad screen, so the new
            // student's lecture sync and background service start there.
            startActivity(new Intent(getContext(), IntroActivity.class));
            finish();
        }, error -> {
            setLoadingWrapperViewVisibility(View.GONE);
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.network_error), true, false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as form parameters of the POST; the same trimmed values are stored locally
                // on success.
                params.put("user_key", number);
                params.put("user_type", "S");
                params.put("user_name", name);
                params.put("user_phone", phone);
                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
}
