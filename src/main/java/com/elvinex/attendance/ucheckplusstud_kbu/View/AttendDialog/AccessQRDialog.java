package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.content.Context;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_Access.AccessUserInfoItem;

// Placeholder: filled by the access survey issue.
public class AccessQRDialog extends BaseRequestableDialog {
    public static AccessUserInfoItem TARGET_ACCESS_ITEM;

    public AccessQRDialog(Context context, String qrCode) {
        super(context);
    }
}
