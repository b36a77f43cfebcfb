/*
 * Reads the week's lectures from the local "lecture.sqlite" database and keeps one row per lecture
 * number and class number pair, in first-seen order. A tap sends the chosen
 * AttendLectureViewingItem to TestBeaconActivity as the ATTEND_LEC_ITEM extra. No server request
 * is made, so the list is built synchronously when the view is created.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.TestBeaconActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_AttendViewingList.AttendLectureViewingItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.LectureItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The week's lectures, one row each, to choose the lecture whose beacon to test.
 */
public class TestBeaconSelectFragment extends BaseFragment {

    private ListView mListView;
    private final ArrayList<AttendLectureViewingItem> mItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getContext());
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), TestBeaconActivity.class);
            intent.putExtra("ATTEND_LEC_ITEM", mItems.get(position));
            startActivity(intent);
        });
        refreshList();
        return mListView;
    }

    public void refreshList() {
        // The db_version string resource is parsed as an int; a non-numeric value throws
        // NumberFormatException here.
        LectureSQLiteHelper lectureDB = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
        SQLiteDatabase db = lectureDB.getReadableDatabase();
        Map<String, AttendLectureViewingItem> lectures = new LinkedHashMap<>();
        // Items that are not AttendanceLectureItem are skipped.
        for (LectureItem item : lectureDB.selectLectureList(db, false)) {
            if (item instanceof AttendanceLectureItem) {
                AttendanceLectureItem lecture = (AttendanceLectureItem) item;
                // The key joins lecture and class number, so 12 and 3 give "12/3". A later row
                // with the same key replaces the value, but LinkedHashMap keeps the key at its
                // first position. A lecture held on several days therefore appears once, at its
                // first place, with its last row's data.
                lectures.put(lecture.lecture_no + "/" + lecture.class_no, new AttendLectureViewingItem(lecture));
            }
        }
        // Closed once the rows are read; the view items already hold what the list needs.
        lectureDB.close();
        mItems.clear();
        // mItems and the rows are built in the same order, so a tapped position picks the matching
        // item.
        mItems.addAll(lectures.values());
        ArrayList<String> rows = new ArrayList<>();
        for (AttendLectureViewingItem item : mItems) {
            rows.add(getString(R.string.test_beacon_lecture_row, item.curriculum_nm, item.room_nm));
        }
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
