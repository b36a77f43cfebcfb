package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.content.Context;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;

// Placeholder: filled by the attendance check issue.
public class QRCheckingDialog extends BaseRequestableDialog {
    public interface OnQREventLister {
        void onQRScanButton();
    }
    public QRCheckingDialog(Context context, String qrCode, AttendanceLectureItem lvItem) {
        super(context);
    }
    public void setOnQREventLister(OnQREventLister listener) { }
}
