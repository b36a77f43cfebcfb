/*
 * Lists the lecture sessions that have pop quizzes, fetched from "/api/popquiz/list" with no
 * fields beyond the student's key and type that requestValue adds. A row tap starts
 * PopQuizActivity with that session's lecture name, day number and class number as extras.
 * mSessions and the rows come from the same reply in the same order, so positions match.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PopQuizActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lecture sessions that have pop quizzes; a tap opens the quizzes of that session.
 */
public class PopQuizListFragment extends BaseFragment {

    private ListView mListView;
    /**
     * Empty until the first reply, when there are no rows to tap either; after that it is replaced
     * by each reply.
     */
    private JSONArray mSessions = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getContext());
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject session = mSessions.optJSONObject(position);
            Intent intent = new Intent(getContext(), PopQuizActivity.class);
            intent.putExtra("LECTURE_NAME", session.optString("lecture_nm"));
            // The session's day_no travels under the key LECTURE_NUMBER. optInt gives 0 when the
            // field is missing.
            intent.putExtra("LECTURE_NUMBER", session.optInt("day_no"));
            intent.putExtra("CLASS_NO", session.optInt("class_no"));
            startActivity(intent);
        });
        refreshList();
        return mListView;
    }

    public void refreshList() {
        // Each row is popquiz_session filled with the lecture name and day number; missing values
        // show as "" and 0.
        requestValue("/api/popquiz/list", new HashMap<>(), value -> {
            mSessions = (JSONArray) value;
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < mSessions.length(); i++) {
                JSONObject session = mSessions.optJSONObject(i);
                rows.add(getString(R.string.popquiz_session, session.optString("lecture_nm"), session.optInt("day_no")));
            }
            mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        });
    }
}
