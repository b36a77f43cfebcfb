/*
 * Decides where the app starts. Without a stored token it hands over to registration and closes.
 * Otherwise it syncs this week's lectures at most once per calendar day, guarded by the last
 * update date kept in Setting, then starts the background attendance service and the pad screen.
 * The sync shows the loading overlay and ends in startStudentCard whether the reply succeeds,
 * fails or cannot be parsed, so the network never keeps the user on this screen.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_kbu.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Service.BackgroundAttendService;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.ULog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher. A registered student gets this week's lectures once a day, the background
 * attendance service, and the student card; anyone else goes to registration.
 */
public class IntroActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher shows only the bare frame and its loading overlay: no action bar, student
        // bar or menu.
        setToolBarVisibility(View.GONE);
        setStudentInfoBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);

        // TextUtils.isEmpty treats null and empty alike, so either means the student has not
        // registered.
        if (TextUtils.isEmpty(UserInformation.getInstance(getContext()).getToken())) {
            startActivity(new Intent(getContext(), RegistStudActivity.class));
            finish();
            return;
        }

        // An eight digit year, month, day string compared as text with the stored date, so the
        // first start on each new day triggers a sync.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (today.equals(Setting.getInstance(getContext()).getLastUpdateDate())) {
            startStudentCard();
        } else {
            requestLectureList(UniversityInformation.getInstance(getContext()).getUniversityAccessUrl() + "/api/lecture", today);
        }
    }

    private void startStudentCard() {
        startService(new Intent(getContext(), BackgroundAttendService.class));
        startActivity(new Intent(getContext(), PadActivity.class));
        // Finishing the launcher keeps back navigation from the pad screen from returning here.
        finish();
    }

    /**
     * Replaces the lecture database with this week's lectures. A failed sync keeps the old ones,
     * and the date stays unset, so the next start tries again.
     */
    private void requestLectureList(final String url, final String today) {
        setLoadingWrapperViewVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The date is saved only after replaceLectureList returns; if a lecture entry
                // cannot be read it throws, control lands in the catch below, and the date stays
                // unset.
                if (jsonObject.optInt("result") == 1) {
                    LectureSQLiteHelper lectureDB = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
                    SQLiteDatabase db = lectureDB.getWritableDatabase();
                    lectureDB.replaceLectureList(db, jsonObject.getJSONArray("value"));
                    lectureDB.close();
                    Setting.getInstance(getContext()).setLastUpdateDate(today);
                } else {
                    ULog.e("[오류] 강의 목록 수신 실패 : " + response);
                }
            } catch (Exception e) {
                ULog.e("requestLectureList 알 수 없는 오류 : " + e.getMessage());
            }
            // Reached after both success and failure, so the launcher always moves on; the overlay
            // is left showing because this activity finishes.
            startStudentCard();
        }, error -> startStudentCard()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The stored student number identifies the user, and user_type S marks a student,
                // as in registration.
                params.put("user_key", UserInformation.getInstance(getContext()).getsNumber());
                params.put("user_type", "S");
                return params;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }
}
