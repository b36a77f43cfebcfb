/*
 * Runs a daily access survey for a student. On creation it POSTs the stored student number to the
 * access server's /api/survey endpoint, and the reply decides which panel appears. The result
 * panel shows the phone number, the last building and the last check time. The question panel
 * collects a temperature choice and three consent boxes kept in sync with an all-agree box.
 * Submitting validates these, fills an AccessUserInfoItem from stored user data and starts a QR
 * scan. Intent extras can force the result panel even when the request fails, and token errors
 * send the app back to registration.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.ULog;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_Access.AccessUserInfoItem;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.AccessQRDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SurveyActivity extends BaseFragmentActivity {
    private LinearLayout mSurveyQuestionLL;
    private LinearLayout mSurveyResultLL;

    private EditText mPhoneNumberEt;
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
     * An empty string means no temperature choice has been made yet. The two temperature buttons
     * set it to "Y" or "N", and sendSurvey stops while it is still empty.
     */
    private String mTempIsOk = "";

    // 설문응답결과
    private TextView mSurveyResultPhoneNumberTv;
    private TextView mSurveyResultLocationTv;
    private TextView mSurveyResultVisitDateTv;
    private Button mSurveyResultOKBtn;

    /**
     * One instance is reused for the whole activity; sendSurvey overwrites its fields before each
     * hand-off to the QR flow.
     */
    private AccessUserInfoItem mAccessUserInfoItem = new AccessUserInfoItem();

    /**
     * When true, the result panel is shown whatever the server's today_survey_yn says. Its
     * location and date then come from the FORCE_LOCATION and FORCE_DATE extras instead of the
     * reply.
     */
    private boolean mIsForceResult;
    private String mForceLocation;
    private String mForceDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_activity);

        // Defaults to false when the extra is absent. The two string extras are null when they are
        // not supplied.
        mIsForceResult = getIntent().getBooleanExtra("IS_FORCE_RESULT", false);
        mForceLocation = getIntent().getStringExtra("FORCE_LOCATION");
        mForceDate = getIntent().getStringExtra("FORCE_DATE");

        mSurveyQuestionLL = findViewById(R.id.survey_question_ll);
        mPhoneNumberEt = findViewById(R.id.survey_phone_number_et);
        mFoldIv = findViewById(R.id.survey_fold_iv);
        mFoldContainerLL = findViewById(R.id.survey_fold_container_ll);
        mFullAgreementCb = findViewById(R.id.survey_full_agreement_cb);
        mChulgukCb = findViewById(R.id.survey_chulguk_cb);
        mCoronaSymptomsCb = findViewById(R.id.survey_corona_symptoms_cb);
        mPrivacyAgreementCb = findViewById(R.id.survey_privacy_agreement_cb);
        mPrivacyAgreementTv = findViewById(R.id.survey_privacy_agreement_tv);
        mSendQuestionBtn = findViewById(R.id.survey_send_question_btn);
        mSendCancelBtn = findViewById(R.id.survey_send_cancel_btn);
        mTempNormalBtn = findViewById(R.id.survey_temp_normal_btn);
        mTempAbnormalBtn = findViewById(R.id.survey_temp_abnormal_btn);
        // The two temperature buttons behave as a radio pair. Each one stores its value, paints
        // itself blue with white text and paints the other white with black text, so after the
        // first tap exactly one looks selected.
        mTempNormalBtn.setOnClickListener(view -> {
                    mTempIsOk = "Y";
                    mTempNormalBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_feedback_selector_blue));
                    mTempNormalBtn.setTextColor(Color.WHITE);

                    mTempAbnormalBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_feedback_selector_white));
                    mTempAbnormalBtn.setTextColor(Color.BLACK);
                }
        );
        mTempAbnormalBtn.setOnClickListener(view -> {
                    mTempIsOk = "N";
                    mTempNormalBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_feedback_selector_white));
                    mTempNormalBtn.setTextColor(Color.BLACK);

                    mTempAbnormalBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_feedback_selector_blue));
                    mTempAbnormalBtn.setTextColor(Color.WHITE);
                }
        );

        mSurveyResultLL = findViewById(R.id.survey_result_ll);
        mSurveyResultPhoneNumberTv = findViewById(R.id.survey_result_phone_number_tv);
        mSurveyResultLocationTv = findViewById(R.id.survey_result_location_tv);
        mSurveyResultVisitDateTv = findViewById(R.id.survey_result_visit_date_tv);
        mSurveyResultOKBtn = findViewById(R.id.survey_result_ok_btn);

        // No listeners are attached here. The panels are wired only inside initUI, once
        // requestSurveyStatus receives a usable reply or a forced result takes over.
        String surveyUrl = UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/survey";
        requestSurveyStatus(surveyUrl);
    }

    /**
     * Shows the result panel when the reply's today_survey_yn is "Y" (any case) or when forced,
     * and the question form otherwise. Listeners are attached only for the panel being shown.
     */
    private void initUI(JSONObject jsonObject) {
        if ("Y".equalsIgnoreCase(jsonObject.optString("today_survey_yn")) || mIsForceResult) {
            mSurveyQuestionLL.setVisibility(View.GONE);
            mSurveyResultLL.setVisibility(View.VISIBLE);

            String phoneNumber = UserInformation.getInstance(getContext()).getUserPhoneNumber();
            // Only a number with no hyphens and only digits is run through PhoneNumberUtils;
            // anything else is shown as stored. On API 21 and later, the default locale's country
            // drives the grouping; older versions use the one-argument overload.
            if (!phoneNumber.contains("-")) {
                if (TextUtils.isDigitsOnly(phoneNumber)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mSurveyResultPhoneNumberTv.setText(PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry()));
                    } else {
                        mSurveyResultPhoneNumberTv.setText(PhoneNumberUtils.formatNumber(phoneNumber));
                    }
                } else {
                    mSurveyResultPhoneNumberTv.setText(phoneNumber);
                }
            } else {
                mSurveyResultPhoneNumberTv.setText(phoneNumber);
            }

            // optString returns "" for an absent key, so a reply without last_building leaves the
            // location blank.
            String location = mIsForceResult ? mForceLocation : jsonObject.optString("last_building");
            mSurveyResultLocationTv.setText(location);

            String date = mIsForceResult ? mForceDate : jsonObject.optString("last_check_time");
            // The input must be a 14-digit yyyyMMddHHmmss string. After parsing, the same
            // formatter is switched to a display pattern with a weekday. If parsing fails, for
            // example on a null forced date or a reply without last_check_time, the view keeps its
            // existing text and the error is only logged.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date checkDate = dateFormat.parse(date);
                dateFormat.applyLocalizedPattern("yyyy.MM.dd (E) HH:mm:ss");
                mSurveyResultVisitDateTv.setText(dateFormat.format(checkDate));
            } catch (Exception e) {
                ULog.e("cannot parse date : " + e.getMessage());
            }
            mSurveyResultOKBtn.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), PadActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing PadActivity in the back stack
                // and drops the activities above it, rather than stacking a new copy. finish()
                // then closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            });

        } else {
            mSurveyQuestionLL.setVisibility(View.VISIBLE);
            mSurveyResultLL.setVisibility(View.GONE);

            // Setting both the paint flag and the paint's underline makes the privacy label look
            // like a link. Tapping it opens the privacy text in a dialog.
            mPrivacyAgreementTv.setPaintFlags(mPrivacyAgreementTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mPrivacyAgreementTv.getPaint().setUnderlineText(true);
            mPrivacyAgreementTv.setOnClickListener(view -> {
                showAlertDialog(getString(R.string.access_survey_privacy_agreement), getString(R.string.access_survey_privacy_agreement_contents), true, false);
            });

            mFullAgreementCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // isPressed is true only for a user's tap, so only real taps on the
                        // all-agree box spread to the children. When a child clears this box in
                        // code, its listener still fires but leaves the other children alone.
                        // Example: unchecking the privacy box sets all-agree to false, and the
                        // other two boxes stay checked.
                        if (buttonView.isPressed()) {
                            mChulgukCb.setChecked(isChecked);
                            mCoronaSymptomsCb.setChecked(isChecked);
                            mPrivacyAgreementCb.setChecked(isChecked);
                        }
                    }
            );

            // Each of the three child boxes recomputes the all-agree box: it is checked only when
            // all three children are checked, and unchecked otherwise.
            mChulgukCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked && mCoronaSymptomsCb.isChecked() && mPrivacyAgreementCb.isChecked()) {
                            mFullAgreementCb.setChecked(isChecked);
                        } else {
                            mFullAgreementCb.setChecked(false);
                        }
                    }
            );

            mCoronaSymptomsCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked && mChulgukCb.isChecked() && mPrivacyAgreementCb.isChecked()) {
                            mFullAgreementCb.setChecked(isChecked);
                        } else {
                            mFullAgreementCb.setChecked(false);
                        }
                    }
            );

            mPrivacyAgreementCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked && mChulgukCb.isChecked() && mCoronaSymptomsCb.isChecked()) {
                            mFullAgreementCb.setChecked(isChecked);
                        } else {
                            mFullAgreementCb.setChecked(false);
                        }
                    }
            );

            // Toggles the foldable section and swaps the arrow icon to match its new state.
            mFoldIv.setOnClickListener(view -> {
                        if (mFoldContainerLL.getVisibility() == View.VISIBLE) {
                            mFoldContainerLL.setVisibility(View.GONE);
                            mFoldIv.setImageResource(R.drawable.expand_down);
                        } else {
                            mFoldContainerLL.setVisibility(View.VISIBLE);
                            mFoldIv.setImageResource(R.drawable.expand_up);
                        }
                    }
            );

            mSendQuestionBtn.setOnClickListener(view -> {
                sendSurvey();
            });

            mSendCancelBtn.setOnClickListener(view -> {
                finish();
            });
        }
    }

    private void sendSurvey() {
        // The checks run in order and stop at the first failure: first the temperature choice,
        // then privacy consent. The other two boxes are not required and are sent as "Y" or "N".
        if (TextUtils.isEmpty(mTempIsOk)) {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.access_survey_warn_temperature_not_entered), true, false);
            return;
        }
        if (!mPrivacyAgreementCb.isChecked()) {
            showAlertDialog(getString(R.string.dialog_tag), getString(R.string.access_survey_warn_privacy_agreement_not_checked), true, false);
            return;
        }
        mAccessUserInfoItem.user_nm = UserInformation.getInstance(getContext()).getStudentName();
        mAccessUserInfoItem.user_cd = UserInformation.getInstance(getContext()).getsNumber();
        mAccessUserInfoItem.dept_nm = UserInformation.getInstance(getContext()).getUserDeptName();
        // "S" matches the user_type sent in the status request. Visit purpose and place are always
        // sent blank from this screen.
        mAccessUserInfoItem.user_type = "S";
        mAccessUserInfoItem.user_phone_number = UserInformation.getInstance(getContext()).getUserPhoneNumber();
        mAccessUserInfoItem.temperature_yn = mTempIsOk;
        mAccessUserInfoItem.chulguk_yn = mChulgukCb.isChecked() ? "Y" : "N";
        mAccessUserInfoItem.corona_symptoms_yn = mCoronaSymptomsCb.isChecked() ? "Y" : "N";
        mAccessUserInfoItem.visit_purpose = "";
        mAccessUserInfoItem.visit_place = "";
        openQRLocationDialog();
    }

    private void openQRLocationDialog() {
        // The filled item is published through AccessQRDialog's static field before the scan
        // starts. Request code 2 tags the scan result delivered back to this activity.
        AccessQRDialog.TARGET_ACCESS_ITEM = mAccessUserInfoItem;
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Uses CustomQRReaderActivity as the capture screen, with the beep enabled and the
        // orientation unlocked.
        integrator.setCaptureActivity(CustomQRReaderActivity.class);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.setRequestCode(2);
        integrator.initiateScan();
    }

    private void requestSurveyStatus(String url) {
        // The loading overlay shown here is hidden on every exit path: by the finally block in
        // onResponse and at the start of onErrorResponse.
        setLoadingWrapperViewVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body returns early. The finally block still hides the
                            // overlay, and neither panel is made visible.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.optInt("result");
                                String resultMsgCd = jsonObject.optString("result_msg_cd");
                                // optInt gives 0 when "result" is missing, so such replies take
                                // the failure path. Result 0 with a message code shows that
                                // message, and token-invalid or incorrect-phone codes trigger
                                // tokenInvalidProc; without a code, the reply is only logged.
                                // Result 1 passes "value" to initUI, and any other result does
                                // nothing.
                                switch (result) {

                                    case 0:
                                        if (!TextUtils.isEmpty(resultMsgCd)) {

                                            Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(resultMsgCd, getContext()), Toast.LENGTH_SHORT).show();

                                            if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCd) || "error.api.incorrect_phone".equalsIgnoreCase(resultMsgCd)) {
                                                tokenInvalidProc();

                                            } else if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCd)) {
                                                String message = CommonUtil.getResultMsgResFromResultString(resultMsgCd, getContext());
                                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                            setLoadingWrapperViewVisibility(View.GONE);
                                        } else {
                                            ULog.e("[오류] 데이터 수신 실패 : " + jsonObject.toString() + " url : " + url);
                                        }
                                        break;
                                    case 1:
                                        // optJSONObject returns null when "value" is missing or is
                                        // not an object. initUI then throws, and the inner catch
                                        // logs the error, so neither panel is shown.
                                        JSONObject value = jsonObject.optJSONObject("value");
                                        initUI(value);
                                        break;
                                }
                                // Returning here still runs the outer finally, which hides the
                                // overlay.
                                return;
                            } catch (Exception e) {
                                ULog.e("requestSurveyStatus 알 수 없는 오류 : " + e.getMessage());
                            }
                        } catch (Exception e) {
                            ULog.e("requestSurveyStatus 알 수 없는 오류 2 : " + e.getMessage());
                        } finally {
                            setLoadingWrapperViewVisibility(View.GONE);
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setLoadingWrapperViewVisibility(View.GONE);
                // In a forced run, the result panel is built from an empty object, so only the
                // forced location and date fill it. Otherwise a network error dialog is shown.
                if (mIsForceResult) {
                    initUI(new JSONObject());
                } else {
                    showAlertDialog(getString(R.string.dialog_tag), getString(R.string.network_error), true, true);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_key", UserInformation.getInstance(getContext()).getsNumber());
                params.put("user_type", "S");

                return params;
            }
        };

        // mPolicy and mRequestQueue are inherited fields; the request runs asynchronously, and its
        // callbacks drive the rest of the screen.
        stringRequest.setRetryPolicy(mPolicy);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Clears the stored user data and the last update date. NEW_TASK together with CLEAR_TASK
     * starts RegistStudActivity in a fresh task, so Back cannot return to this screen.
     */
    private void tokenInvalidProc() {
        UserInformation.getInstance(getContext()).clearData();
        Setting.getInstance(getContext()).setLastUpdateDate(null);
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        setLoadingWrapperViewVisibility(View.GONE);
        finish();
    }
}
