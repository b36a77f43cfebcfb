/*
 * Base for dialogs that talk to the server. At construction it takes the shared Volley
 * RequestQueue from UniversityInformation. It also offers a retry policy, a lazily created
 * progress dialog and a one-button alert. Subclasses queue their requests with mPolicy and show or
 * hide the progress around them.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

/**
 * A dialog that sends the app's server requests, with a progress dialog and alerts.
 */
public class BaseRequestableDialog extends Dialog {

    protected RequestQueue mRequestQueue;
    /**
     * Sets a 10-second timeout, zero retries and the default backoff. With no retries, each POST
     * is sent once and a slow server ends the attempt.
     */
    protected RetryPolicy mPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private ProgressDialog mProgressDialog;

    public BaseRequestableDialog(Context context) {
        super(context);
        mRequestQueue = UniversityInformation.getInstance(context).getRequestQueue();
    }

    public BaseRequestableDialog(Context context, int themeResId) {
        super(context, themeResId);
        mRequestQueue = UniversityInformation.getInstance(context).getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public RetryPolicy getRequestPolicy() {
        return mPolicy;
    }

    public void showProgressDialog(String message) {
        // Each instance creates one progress dialog and reuses it on later calls with a new
        // message. The user cannot cancel it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if progress was never shown or has already been dismissed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showAlertDialog(String title, String message, boolean cancelable) {
        // Each call builds a new alert. The OK button has no listener, so it only closes the
        // alert.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(getContext().getString(R.string.ok), null)
                .show();
    }
}
