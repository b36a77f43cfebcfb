/*
 * Process-wide singleton over the "university" preferences that keeps the application context. The
 * URL and code are read from preferences on every call, so a stored change applies to the next
 * request. The request queue is created lazily once and shared by every requestValue call.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

/**
 * The university's server URL and code, from the "university" preferences ("access_url",
 * "univ_code"), defaulting to res/values, and the one request queue of the app's requests to it.
 */
public class UniversityInformation {
    private static UniversityInformation sInstance;
    private final Context mContext;
    private final SharedPreferences mPref;
    private RequestQueue mRequestQueue;

    private UniversityInformation(Context context) {
        // The application context is kept rather than the caller's, so the singleton holds no
        // activity alive.
        mContext = context.getApplicationContext();
        mPref = mContext.getSharedPreferences("university", Context.MODE_PRIVATE);
    }

    public static synchronized UniversityInformation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UniversityInformation(context);
        }
        return sInstance;
    }

    /**
     * BaseFragment.requestValue appends its path to this, as in access_url plus "/api/popquiz".
     */
    public String getUniversityAccessUrl() {
        return mPref.getString("access_url", mContext.getString(R.string.university_access_url));
    }

    /**
     * synchronized so that two threads cannot each create a queue on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public String getUniversityCode() {
        return mPref.getString("univ_code", mContext.getString(R.string.university_code));
    }
}
