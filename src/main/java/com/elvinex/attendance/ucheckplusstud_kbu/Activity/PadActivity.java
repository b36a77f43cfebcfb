/*
 * Shows the signed-in student's ID card: photo, name, number, department, a QR code built from the
 * student number, and an NFC toggle. onCreate wires navigation and logout, then posts the student
 * number to the university's /api/user endpoint. The success handler stores the returned phone,
 * department and photo URL in UserInformation and calls updateUI, which renders from that shared
 * store. The NFC toggle starts or stops NFCCardService and persists a "Y"/"N" flag so the service
 * is started again on the next load. Token or phone errors clear the stored data and send the user
 * back to registration.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Service.NFCCardService;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.ULog;
import com.melnykov.fab.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PadActivity extends BaseFragmentActivity {

    /**
     * Toggle state that the NFC icon click reads to choose between start and stop; it becomes ON
     * only when startNFCService actually launches the service.
     */
    private NFCServiceState mServiceState;
    /**
     * Return codes of checkNFCAvailability, matched by the switch in updateUI.
     */
    private final int NFC_NO_HARDWARE = 0;
    private final int NFC_TURN_OFF = 1;
    private final int NFC_AVAILABLE = 2;

    private ImageView mNFCStatusIv;

    private LinearLayout mUserStatusCheckLL;
    private LinearLayout mMoveAttendCheckLL;

    private ImageView mUserPictureIv;
    private RelativeLayout mUserQRContainerRL;
    private RelativeLayout mNFCContainerRL;
    private ImageView mUserQRIv;
    private TextView mUserNameTv;
    private TextView mUserNumberTv;
    private TextView mUserDeptTv;
    private FloatingActionButton mLogoutFab;

    /**
     * Whether this screen has started NFCCardService; changed only by startNFCService and
     * stopNFCService.
     */
    public enum NFCServiceState {
        NFC_SERVICE_ON, NFC_SERVICE_OFF
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Making Activity Full Secure
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Reset to OFF on every creation; the persisted Y/N flag, not this field, decides in
        // updateUI whether the service is started again.
        mServiceState = NFCServiceState.NFC_SERVICE_OFF;

        // Setting Layout
        setContentView(R.layout.pad_activity);

        // Initializing Variables
        mNFCStatusIv = findViewById(R.id.pad_nfc_status_iv);
        mUserStatusCheckLL = findViewById(R.id.pad_user_status_check_ll);
        mMoveAttendCheckLL = findViewById(R.id.pad_move_attend_check_ll);

        mUserPictureIv = findViewById(R.id.pad_user_picture_iv);
        mUserQRContainerRL = findViewById(R.id.pad_qr_container_rl);
        mNFCContainerRL = findViewById(R.id.pad_nfc_container_rl);
        mUserQRIv = findViewById(R.id.pad_user_qr_iv);
        mUserNameTv = findViewById(R.id.pad_user_name_tv);
        mUserNumberTv = findViewById(R.id.pad_user_number_tv);
        mUserDeptTv = findViewById(R.id.pad_user_dept_tv);
        mLogoutFab = findViewById(R.id.pad_logout_floating_btn);

        // Apply Click Event
        mMoveAttendCheckLL.setOnClickListener(
                v -> {
                    // The attendance screen replaces this one because finish() removes the pad
                    // from the back stack, while the survey button below leaves it underneath.
                    Intent i = new Intent(PadActivity.this, AttendanceCheckActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
        );
        mUserStatusCheckLL.setOnClickListener(
                v -> {
                    Intent i = new Intent(PadActivity.this, SurveyActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
        );
        mLogoutFab.setOnClickListener(
                v -> {
                    // Logout asks for confirmation first; only the positive button clears the
                    // stored user data and returns to registration, and the empty negative handler
                    // just lets the dialog dismiss.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.dialog_tag));
                    builder.setMessage(getString(R.string.logout_confirm_msg));
                    builder.setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                UserInformation.getInstance(getContext()).clearData();
                                Intent intent = new Intent(getContext(), RegistStudActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                    );
                    builder.setNegativeButton(getString(R.string.cancel_btn),
                            (dialog, which) -> {

                            }
                    );
                    builder.show();
                }
        );

        // Requesting Student Information
        requestUserCardData(UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/user");

    }

    /**
     * Starts NFCCardService unless it is already running, persists "Y" so updateUI starts it again
     * on the next load, and shows the active icon. From Android O a background start needs
     * startForegroundService, which obliges the service to enter the foreground promptly; older
     * versions use startService.
     */
    private void startNFCService() {
        boolean bService = isServiceRunning(NFCCardService.class);

        // When the service already runs, nothing is started and mServiceState and the stored flag
        // keep their current values.
        if (!bService) {
            mServiceState = NFCServiceState.NFC_SERVICE_ON;
            UserInformation.getInstance(this).setNFCPowerStateYn("Y");

            Intent intent = new Intent(getApplicationContext(), NFCCardService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            mNFCStatusIv.setImageResource(R.drawable.btn_nfc_a);

        } else {
            ULog.e("이미 NFC 서비스가 실행중입니다.");
        }
    }

    /**
     * Stops the service only if isServiceRunning finds it; on success the state goes OFF, the
     * stored flag becomes "N" and the icon switches to the inactive image. If stopService throws,
     * state, flag and icon keep their previous values and the error is only logged.
     */
    private void stopNFCService() {
        boolean bService = isServiceRunning(NFCCardService.class);

        if (bService) {
            try {
                Intent intent = new Intent(getApplicationContext(), NFCCardService.class);

                stopService(intent);

                mServiceState = NFCServiceState.NFC_SERVICE_OFF;

                UserInformation.getInstance(this).setNFCPowerStateYn("N");
                mNFCStatusIv.setImageResource(R.drawable.btn_nfc_n);
            } catch (Exception e) {
                ULog.e("failed to stop Service Exception : " + e.getMessage());
            }
        } else {
            ULog.e("이미 NFC 서비스가 종료되어 종료할 수 없습니다.");
        }
    }

    /**
     * Looks for a running service whose component class name equals the fully qualified name of
     * the given class. From Android O getRunningServices reports only the caller's own services,
     * which still includes NFCCardService since it belongs to this app.
     */
    private boolean isServiceRunning(Class<?> classObject) {

        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        // Integer.MAX_VALUE lifts the cap on how many running services are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (classObject.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps the device's NFC adapter to one of three codes: no adapter means no NFC hardware, an
     * adapter that is switched off gives NFC_TURN_OFF, and otherwise NFC_AVAILABLE.
     */
    private int checkNFCAvailability() {
        NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();

        if (adapter == null) {
            return NFC_NO_HARDWARE;
        } else if (!adapter.isEnabled()) {
            return NFC_TURN_OFF;
        } else {
            return NFC_AVAILABLE;
        }
    }

    /**
     * Renders the card from the values held in UserInformation, so it runs only after the request
     * handler has stored them. It also reinstalls the QR and NFC click listeners and may start the
     * NFC service.
     */
    private void updateUI() {
        // Glide 적용
        String photoUrl = UserInformation.getInstance(getContext()).getUserPhotoUrl();
        // The signature is the current time, giving each load a new cache key so Glide fetches the
        // photo again instead of reusing a cached bitmap; the empty-user placeholder shows until
        // the image arrives.
        Glide.with(getContext()).load(photoUrl)
                .asBitmap()
                .centerCrop()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.drawable.emptyuser)
                .into(new BitmapImageViewTarget(mUserPictureIv));

        // QR 체크
        String qrCode = UserInformation.getInstance(getContext()).getUserQR();
        // The QR area is shown only when QR text is stored. For example, student number "20201234"
        // was stored by the request handler as the QR text "120201234".
        if (!TextUtils.isEmpty(qrCode)) {
            Bitmap bitmap = CommonUtil.generateQRCode(qrCode);
            mUserQRIv.setImageBitmap(bitmap);
            mUserQRContainerRL.setVisibility(View.VISIBLE);
        } else {
            mUserQRContainerRL.setVisibility(View.GONE);
        }

        // 사용자 정보
        String userName = UserInformation.getInstance(getContext()).getStudentName();
        String userNumber = UserInformation.getInstance(getContext()).getsNumber();
        String userDept = UserInformation.getInstance(getContext()).getUserDeptName();
        mUserNameTv.setText(userName);
        mUserNumberTv.setText(userNumber);
        mUserDeptTv.setText(userDept);

        // QR 상세화면으로 이동
        mUserQRIv.setOnClickListener(
                v -> {
                    Intent i = new Intent(getContext(), PadBigQRActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
        );

        // NFC 체크
        String nfcCode = UserInformation.getInstance(getContext()).getUserNFC();
        // An empty NFC code hides the whole NFC area and leaves the service untouched; the success
        // handler stores an empty NFC code just before calling this method.
        if (!TextUtils.isEmpty(nfcCode)) {
            mNFCContainerRL.setVisibility(View.VISIBLE);

            String nfcServiceState = UserInformation.getInstance(this).getNFCPowerStateYn();

            boolean bServiceStart = false;

            // Without NFC hardware the icon is shown as disabled and a tap only shows a toast.
            // When an adapter exists, whether switched on or off, the icon reflects the persisted
            // flag and a tap toggles the service.
            switch (checkNFCAvailability()) {
                case NFC_NO_HARDWARE:
                    mNFCStatusIv.setImageResource(R.drawable.btn_nfc_d);
                    mNFCStatusIv.setOnClickListener(
                            v -> {
                                Toast.makeText(
                                        this,
                                        getString(R.string.nfc_no_hardware),
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                    );
                    break;

                case NFC_TURN_OFF: case NFC_AVAILABLE:
                    // "Y" is compared case-insensitively, so "y" also counts as on; any other
                    // value, or an empty one, shows the inactive icon.
                    if (!TextUtils.isEmpty(nfcServiceState) && "Y".equalsIgnoreCase(nfcServiceState)) {
                        mNFCStatusIv.setImageResource(R.drawable.btn_nfc_a);
                    } else {
                        mNFCStatusIv.setImageResource(R.drawable.btn_nfc_n);
                    }
                    mNFCStatusIv.setOnClickListener(
                            v -> {
                                // The toggle reads mServiceState, not the stored flag.
                                if (mServiceState == NFCServiceState.NFC_SERVICE_OFF) {
                                    startNFCService();
                                } else {
                                    stopNFCService();
                                }
                            }
                    );

                    // A stored "Y" marks the service to be started once the switch ends.
                    // NFC_TURN_OFF falls in this case too, so the service is started even while
                    // the adapter is switched off.
                    if (!TextUtils.isEmpty(nfcServiceState) && "Y".equalsIgnoreCase(nfcServiceState)) {
                        bServiceStart = true;
                    }

                    break;
            }

            if (bServiceStart) {
                startNFCService();
            }

        } else {
            mNFCContainerRL.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the stored student number as user_key, with user_type "S", to the given URL and shows
     * the loading overlay until a response or error arrives. Result 1 stores the profile fields
     * and derives the QR text before calling updateUI, result 0 shows the localized message for
     * result_msg_cd, and any other result is ignored. The finally block hides the overlay on every
     * path through the listener.
     */
    private void requestUserCardData(final String url) {
        setLoadingWrapperViewVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty body returns early, but the finally block below still hides
                            // the loading overlay.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // optInt yields 0 when "result" is missing or not a number, so
                                // such a response takes the error branch.
                                int result = jsonObject.optInt("result");
                                final String resultMsgCode = jsonObject.optString("result_msg_cd");

                                switch (result) {
                                    // success
                                    case 1:
                                        JSONObject valueObject = jsonObject.optJSONObject("value");

                                        UserInformation userInfo = UserInformation.getInstance(getContext());

                                        userInfo.setUserPhoneNumber(valueObject.optString("phone_number"));
                                        userInfo.setUserDeptName(valueObject.optString("dept_name"));
                                        userInfo.setUserPhotoUrl(valueObject.optString("photo_url"));
                                        // The NFC code is stored as empty on every successful
                                        // load.
                                        userInfo.setUserNFC("");
                                        // The QR text is "1" followed by the student number, e.g.
                                        // "20201234" becomes "120201234"; without a student number
                                        // the QR text is cleared and updateUI hides the QR area.
                                        if (!TextUtils.isEmpty(userInfo.getsNumber())) {
                                            String qrCode = "1" + userInfo.getsNumber();
                                            userInfo.setUserQR(qrCode);
                                        } else {
                                            userInfo.setUserQR("");
                                        }

                                        updateUI();

                                        break;

                                    // error
                                    case 0:
                                        if (!TextUtils.isEmpty(resultMsgCode)) {
                                            // These two codes end the session: after the message,
                                            // tokenInvalidProc wipes the stored data and restarts
                                            // registration. Any other code only shows its message.
                                            if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsgCode) || "error.api.incorrect_phone".equalsIgnoreCase(resultMsgCode)) {
                                                Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(resultMsgCode, getContext()), Toast.LENGTH_SHORT).show();
                                                tokenInvalidProc();
                                            } else {
                                                String msgString = CommonUtil.getResultMsgResFromResultString(resultMsgCode, getContext());

                                                Toast.makeText(getContext(), msgString, Toast.LENGTH_SHORT).show();
                                            }
                                            setLoadingWrapperViewVisibility(View.GONE);
                                        } else {
                                            // Result 0 without a message code shows nothing to the
                                            // user and is only logged.
                                            ULog.e("[오류] 데이터 수신 실패 : "+jsonObject.toString()+" url : "+url);
                                        }
                                        break;

                                    default:
                                        break;
                                }

                            } catch (Exception e) {
                                ULog.e("requestUserCardData 알 수 없는 오류 : " + e.getMessage());
                            }
                        } catch (Exception e) {
                            ULog.e("requestUserCardData 알 수 없는 오류 2 : " + e.getMessage());
                        } finally {
                            setLoadingWrapperViewVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the overlay is hidden and a dialog reports the
                        // error, leaving the stored data and the screen as they were.
                        setLoadingWrapperViewVisibility(View.GONE);
                        showAlertDialog(getString(R.string.dialog_tag), getString(R.string.network_error), true, false);
                    }
                }
        ) {
            // Volley sends these as the form-encoded POST body and builds it when the request is
            // sent, so the student number is read at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params =  new HashMap<String, String>();
                params.put("user_key", UserInformation.getInstance(getContext()).getsNumber());
                params.put("user_type", "S");
                return params;
            }
        };

        // mPolicy and mRequestQueue are inherited. The request runs asynchronously and Volley
        // delivers its listeners on the main thread, which lets them update views directly.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    /**
     * Ends an invalid session by clearing the user data and the last update date, then closes this
     * screen. Registration starts with NEW_TASK and CLEAR_TASK, so the whole back stack is
     * dropped, not just the activities above it.
     */
    private void tokenInvalidProc() {
        ULog.i("토큰 무효 처리 실시");
        UserInformation.getInstance(getContext()).clearData();
        Setting.getInstance(getContext()).setLastUpdateDate(null);

        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        setLoadingWrapperViewVisibility(View.GONE);

        finish();
    }

}
