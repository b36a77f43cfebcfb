package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.content.Context;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;

/**
 * QR attendance (request type 4). Without a code it shows the lecture and a scan button; the
 * lecture is kept in TARGET_LECTURE_ITEM across the scan, and the screen that gets the scan
 * opens this dialog again with the code, which is then posted.
 */
public class QRCheckingDialog extends AttendanceCheckingDialog {
    public static AttendanceLectureItem TARGET_LECTURE_ITEM;

    public interface OnQREventListener {
        void onQRScanButton();
    }

    private final String mQRCode;
    private OnQREventListener mQREventListener;

    public QRCheckingDialog(Context context, String qrCode, AttendanceLectureItem lvItem) {
        super(context, context.getString(R.string.attend_qr_btn), lvItem, 4);
        mQRCode = qrCode;
    }

    public void setOnQREventListener(OnQREventListener listener) {
        mQREventListener = listener;
    }

    @Override
    protected void startAttend() {
        if (mQRCode != null) {
            mMessageTv.setText(R.string.loading);
            requestAttend("qr_code", mQRCode);
            return;
        }
        mMessageTv.setText(mLectureItem.curriculum_nm);
        View scanBtn = findViewById(R.id.attend_qr_scan_btn);
        scanBtn.setVisibility(View.VISIBLE);
        scanBtn.setOnClickListener(v -> {
            TARGET_LECTURE_ITEM = mLectureItem;
            dismiss();
            if (mQREventListener != null) {
                mQREventListener.onQRScanButton();
            }
        });
    }
}
