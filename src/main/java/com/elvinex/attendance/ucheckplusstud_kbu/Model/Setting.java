package com.elvinex.attendance.ucheckplusstud_kbu.Model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings. The last lecture update date is yyyyMMdd; null clears it, so the next start syncs.
 */
public class Setting {
    private static Setting sInstance;
    private final SharedPreferences mPref;

    private Setting(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static synchronized Setting getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Setting(context);
        }
        return sInstance;
    }

    public String getLastUpdateDate() {
        return mPref.getString("last_update_date", null);
    }

    public void setLastUpdateDate(String date) {
        mPref.edit().putString("last_update_date", date).apply();
    }
}
