/*
 * Runs one attendance request for a lecture. show() displays the dialog and calls startAttend,
 * which by default scans Bluetooth for five seconds and looks for the lecture's beacon. A found
 * beacon is posted to /api/attend with the student number, lecture, class, week and request type.
 * Every outcome passes through finishWithMessage, which toasts, reports to the listener and
 * dismisses. On success the listener also gets onAttendProcFinish with the recorded state, so the
 * caller can update its row and stored lecture. QRCheckingDialog overrides startAttend and reuses
 * requestAttend with a different proof field.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_kbu.Adapter.AttendanceLectureListAdapter;
import com.elvinex.attendance.ucheckplusstud_kbu.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Attends a lecture by its beacon: scans for a device whose name (letters and digits) is one of
 * the lecture's local_name or whose address is one of its b_maddr, and posts it to /api/attend.
 */
public class AttendanceCheckingDialog extends BaseRequestableDialog {
    /**
     * This is the length of one scan. The tests idle the looper for six seconds so that the scan
     * callback has fired.
     */
    private static final long SCAN_TIME_MS = 5000;

    /**
     * onAttendResult gets the server's result (1 or 0) and a message; onAttendProcFinish the
     * state that the server recorded.
     */
    public interface OnAttendResultListener {
        void onAttendResult(int resultCode, String resultMsg);

        void onAttendProcFinish(int lecture_no, int attend_request_type, int state_cd, int class_no, int cur_week);
    }

    protected final AttendanceLectureItem mLectureItem;
    protected final TextView mMessageTv;
    private final int mAttendRequestType;
    /**
     * The listener is optional. When it is null, results are only shown as a toast.
     */
    private OnAttendResultListener mListener;

    public AttendanceCheckingDialog(Context context, String title, AttendanceLectureItem lvItem, int attendRequestType) {
        super(context);
        mLectureItem = lvItem;
        mAttendRequestType = attendRequestType;
        setTitle(title);
        setContentView(R.layout.attend_checking_dialog);
        mMessageTv = findViewById(R.id.attend_message_tv);
    }

    public void setOnAttendResultListener(OnAttendResultListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // A new scan or request starts each time the dialog is shown.
        startAttend();
    }

    protected void startAttend() {
        mMessageTv.setText(R.string.attend_searching_beacon);
        // The callback gets the devices seen during the scan. findLectureBeacon matches them
        // against the lecture's local_name and b_maddr lists and returns the value to send, or
        // null.
        BluetoothHelper.getInstance().scan(SCAN_TIME_MS, devices -> {
            String beacon = BluetoothHelper.findLectureBeacon(devices, mLectureItem.local_name, mLectureItem.b_maddr);
            if (beacon != null) {
                requestAttend("beacon", beacon);
            } else {
                // When no device matches, the dialog reports result 0 without contacting the
                // server.
                finishWithMessage(0, getContext().getString(R.string.attend_beacon_not_found));
            }
        });
    }

    /**
     * Callers depend on the order. The toast and onAttendResult come before dismiss. On success,
     * requestAttend calls onAttendProcFinish only after this method returns, so the dialog is
     * already dismissed when the recorded state arrives.
     */
    private void finishWithMessage(int resultCode, String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        if (mListener != null) {
            mListener.onAttendResult(resultCode, message);
        }
        dismiss();
    }

    /** Posts the proof (field "beacon" or "qr_code") for this lecture's week. */
    protected void requestAttend(final String proofField, final String proof) {
        final String url = UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/attend";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject value = obj.optJSONObject("value");
                // Success needs both result 1 and a value object. Anything else shows the message
                // mapped from result_msg_cd and returns before onAttendProcFinish, so the caller
                // records nothing.
                if (obj.optInt("result") != 1 || value == null) {
                    finishWithMessage(0, CommonUtil.getResultMsgResFromResultString(obj.optString("result_msg_cd"), getContext()));
                    return;
                }
                // getInt throws when state_cd is missing or not numeric. That lands in the catch,
                // which reports the general error instead of a state.
                int state = value.getInt("state_cd");
                // The message joins the curriculum name with the state name from
                // AttendanceLectureListAdapter. AttendanceCheckTest waits for a toast that starts
                // with the lecture name and a colon.
                finishWithMessage(1, getContext().getString(R.string.attend_result, mLectureItem.curriculum_nm,
                        AttendanceLectureListAdapter.getStateName(getContext(), String.valueOf(state))));
                if (mListener != null) {
                    mListener.onAttendProcFinish(mLectureItem.lecture_no, mAttendRequestType, state, mLectureItem.class_no, mLectureItem.cur_week);
                }
            } catch (Exception e) {
                finishWithMessage(0, getContext().getString(R.string.error_general));
            }
        }, error -> finishWithMessage(0, getContext().getString(R.string.network_error))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_key", UserInformation.getInstance(getContext()).getsNumber());
                // Every attend request from this dialog sends user type S.
                params.put("user_type", "S");
                params.put("lecture_no", String.valueOf(mLectureItem.lecture_no));
                params.put("class_no", String.valueOf(mLectureItem.class_no));
                params.put("cur_week", String.valueOf(mLectureItem.cur_week));
                params.put("attend_type", String.valueOf(mAttendRequestType));
                // The proof goes under the key the caller chose: beacon from the scan, or qr_code
                // from QRCheckingDialog. Each request carries exactly one of the two.
                params.put(proofField, proof);
                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
}
