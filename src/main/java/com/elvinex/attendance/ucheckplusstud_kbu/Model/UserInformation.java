/*
 * Process-wide singleton over the "user" preferences. Every getter reads its key fresh and returns
 * "" when it is absent, and every setter writes with apply. clearData removes every key, after
 * which all getters give "". getsNumber supplies the user_key that requestValue sends with each
 * server request.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The registered student, kept in preferences. Getters give "" for a value never set.
 */
public class UserInformation {
    private static UserInformation sInstance;
    private final SharedPreferences mPref;

    private UserInformation(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static synchronized UserInformation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserInformation(context);
        }
        return sInstance;
    }

    /**
     * Defaults to "" rather than null: getToken before any setToken gives "".
     */
    private String get(String key) {
        return mPref.getString(key, "");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a following get
     * sees the value, but no success result is returned.
     */
    private void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    /**
     * Removes every key, s_number included, so later requestValue calls send an empty user_key.
     */
    public void clearData() {
        mPref.edit().clear().apply();
    }

    public String getToken() { return get("token"); }
    public void setToken(String value) { put("token", value); }
    /**
     * This is the value BaseFragment.requestValue posts as user_key.
     */
    public String getsNumber() { return get("s_number"); }
    public void setsNumber(String value) { put("s_number", value); }
    public String getStudentName() { return get("student_name"); }
    public void setStudentName(String value) { put("student_name", value); }
    public String getUserPhoneNumber() { return get("phone_number"); }
    public void setUserPhoneNumber(String value) { put("phone_number", value); }
    public String getUserDeptName() { return get("dept_name"); }
    public void setUserDeptName(String value) { put("dept_name", value); }
    public String getUserPhotoUrl() { return get("photo_url"); }
    public void setUserPhotoUrl(String value) { put("photo_url", value); }
    public String getUserQR() { return get("qr"); }
    public void setUserQR(String value) { put("qr", value); }
    public String getUserNFC() { return get("nfc"); }
    public void setUserNFC(String value) { put("nfc", value); }
    public String getNFCPowerStateYn() { return get("nfc_power_state_yn"); }
    public void setNFCPowerStateYn(String value) { put("nfc_power_state_yn", value); }
    public String getNewUnivVersionUserYN() { return get("new_univ_version_user_yn"); }
    public void setNewUnivVersionUserYN(String value) { put("new_univ_version_user_yn", value); }
    public String getUseAttendPopupYn() { return get("use_attend_popup_yn"); }
    public void setUseAttendPopupYn(String value) { put("use_attend_popup_yn", value); }
}
