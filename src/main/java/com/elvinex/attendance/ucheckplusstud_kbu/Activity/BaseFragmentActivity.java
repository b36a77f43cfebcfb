/*
 * Supplies the frame that every screen subclass builds on. onCreate inflates the base layout,
 * fills the student bar from UserInformation, wires the bottom menu buttons and starts text to
 * speech. Subclasses then put their own content into the one content frame with setContentView or
 * setContentFragment. They queue their Volley requests on the shared queue with the protected
 * retry policy. The visibility setters let a subclass hide parts of the frame, as the launcher and
 * registration screens do.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.AccessQRDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Locale;

/**
 * Base of every screen: action bar, student info bar, blue title bar, content frame, bottom menu
 * bar and loading overlay, with the Volley queue, text to speech and alert dialogs.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    protected RequestQueue mRequestQueue;
    /**
     * A 10 second timeout with zero retries, so each POST is sent once and a slow server turns
     * into an error callback after 10 seconds instead of being repeated.
     */
    protected RetryPolicy mPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private TextToSpeech mTts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because this class overrides setContentView to inflate into
        // base_content_fl, and that frame does not exist until this base layout is set.
        super.setContentView(R.layout.base_fragment_activity);
        mRequestQueue = UniversityInformation.getInstance(this).getRequestQueue();
        // The engine starts asynchronously; the Korean locale is set only if the init callback
        // reports success, otherwise the engine keeps its default language.
        mTts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                mTts.setLanguage(Locale.KOREAN);
            }
        });

        UserInformation userInfo = UserInformation.getInstance(this);
        ((TextView) findViewById(R.id.base_student_name_tv)).setText(userInfo.getStudentName());
        ((TextView) findViewById(R.id.base_student_number_tv)).setText(userInfo.getsNumber());

        bindMenuButton(R.id.base_menu_pad_btn, PadActivity.class);
        bindMenuButton(R.id.base_menu_attend_btn, AttendanceCheckActivity.class);
        bindMenuButton(R.id.base_menu_timetable_btn, TimeTableActivity.class);
        bindMenuButton(R.id.base_menu_popquiz_btn, PopQuizListActivity.class);
        bindMenuButton(R.id.base_menu_special_btn, SpecialLectureViewingActivity.class);
        bindMenuButton(R.id.base_menu_selfcheck_btn, TestBeaconSelectActivity.class);
    }

    private void bindMenuButton(int id, Class<?> target) {
        findViewById(id).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), target);
            // CLEAR_TOP with SINGLE_TOP: if the target screen is already in the task, the screens
            // above it close and that instance receives the intent instead of being recreated;
            // otherwise a new one starts, so repeated menu taps do not stack copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine created in onCreate before the activity goes away.
        mTts.shutdown();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the frame's children are swapped, so the action bar, info bar, title bar and bottom
        // bar around it stay as they are.
        ViewGroup content = findViewById(R.id.base_content_fl);
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    public void setContentFragment(Fragment fragment) {
        // Uses the same frame as setContentView, so the fragment replaces whatever is there;
        // commit runs later, so the fragment's views exist only after the transaction executes.
        getSupportFragmentManager().beginTransaction().replace(R.id.base_content_fl, fragment).commit();
    }

    public Context getContext() {
        return this;
    }

    public void say(String text) {
        // QUEUE_FLUSH drops speech still playing or queued, so a new message, such as the next
        // screen name, cuts off the previous one.
        mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public void showAlertDialog(String title, String message, boolean cancelable, boolean finishOnOk) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // The dialog closes on OK either way; finishOnOk also closes the screen behind
                    // it.
                    if (finishOnOk) {
                        finish();
                    }
                })
                .show();
    }

    public void setBlueTitleBarText(String text) {
        TextView titleTv = findViewById(R.id.base_blue_title_tv);
        titleTv.setText(text);
        titleTv.setVisibility(View.VISIBLE);
    }

    public void setLoadingWrapperViewVisibility(int visibility) {
        findViewById(R.id.base_loading_wrapper).setVisibility(visibility);
    }

    public void setStudentInfoBarVisibility(int visibility) {
        findViewById(R.id.base_student_info_bar).setVisibility(visibility);
    }

    public void setBottomBarVisibility(int visibility) {
        findViewById(R.id.base_bottom_bar).setVisibility(visibility);
    }

    public void setToolBarVisibility(int visibility) {
        // Any value other than VISIBLE hides the action bar, so INVISIBLE and GONE act the same
        // here.
        if (visibility == View.VISIBLE) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * The building QR scan of the access survey (request code 2) opens the check-in dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
            if (result != null && result.getContents() != null) {
                new AccessQRDialog(this, result.getContents()).show();
            }
        }
    }
}
