/*
 * Hosts the attendance fragment in the base frame and turns a lecture QR scan into an attendance
 * attempt. onCreate places the fragment. Each resume asks it to set its list and speaks the screen
 * name. A scan returns to onActivityResult, which builds a QRCheckingDialog for the lecture held
 * in the static QRCheckingDialog.TARGET_LECTURE_ITEM. That field must be set before the scan
 * starts, or the result is dropped. When the dialog finishes, its listener speaks the result
 * message and hands the new state back to the same fragment.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.AttendanceCheckFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.AttendanceCheckingDialog;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.QRCheckingDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Today's lectures, for attendance by beacon or QR. The lecture QR scan comes back here under
 * request code 1.
 */
public class AttendanceCheckActivity extends BaseFragmentActivity {

    /**
     * Created once in onCreate and kept, so onResume and the QR result call back into the very
     * fragment instance that setContentFragment placed in the content frame.
     */
    private AttendanceCheckFragment mAttendanceCheckFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.menu_attendance_check));
        mAttendanceCheckFragment = new AttendanceCheckFragment();
        setContentFragment(mAttendanceCheckFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the QR scanner screen closes, so the fragment is
        // asked to set its list each time this screen comes back.
        mAttendanceCheckFragment.setList(true);
        say(String.format(getString(R.string.tts_move_to_screen), getString(R.string.menu_attendance_check)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        // Stops without a dialog in four cases: the result belongs to another request code (code 2
        // was already handled by super above), the scan was cancelled so contents are null, or no
        // target lecture was stored.
        if (requestCode != 1 || result == null || result.getContents() == null || QRCheckingDialog.TARGET_LECTURE_ITEM == null) {
            return;
        }
        QRCheckingDialog dialog = new QRCheckingDialog(this, result.getContents(), QRCheckingDialog.TARGET_LECTURE_ITEM);
        dialog.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
            @Override
            public void onAttendResult(int resultCode, String resultMsg) {
                say(resultMsg);
            }

            @Override
            public void onAttendProcFinish(int lecture_no, int attend_request_type, int state_cd, int class_no, int cur_week) {
                // Passes the lecture, request type, new state code, class and week to the fragment
                // so it can change that lecture's attend button.
                mAttendanceCheckFragment.setChangeAttendBtnState(lecture_no, attend_request_type, state_cd, class_no, cur_week);
            }
        });
        dialog.show();
    }
}
