package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.content.Context;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;

// Placeholder: filled by the attendance check issue.
public class AttendanceCheckingDialog extends BaseRequestableDialog {
    public interface OnAttendResultListener {
        void onAttendResult(int resultCode, String resultMsg);
        void onAttendProcFinish(int lecture_no, int attend_reuest_type, int state_cd, int class_no, int cur_week);
    }
    public AttendanceCheckingDialog(Context context, String title, AttendanceLectureItem lvItem, int attendRequestType) {
        super(context);
    }
    public void setOnAttendResultListener(OnAttendResultListener listener) { }
}
