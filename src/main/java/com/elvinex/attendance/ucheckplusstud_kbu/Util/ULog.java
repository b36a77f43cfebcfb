/*
 * Sends error and info messages to android.util.Log under the single tag "ucheckplusstud".
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class ULog {
    private static final String TAG = "ucheckplusstud";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
