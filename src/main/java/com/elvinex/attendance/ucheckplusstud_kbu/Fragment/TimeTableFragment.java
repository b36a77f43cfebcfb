/*
 * Builds a ListView over the lecture list read once from "lecture.sqlite" and shown through
 * AttendanceLectureListAdapter. The helper is closed straight after selectLectureList, so the
 * adapter works only on the list already read. Nothing here rereads the database; a fresh view is
 * needed to see changes.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusstud_kbu.Adapter.AttendanceLectureListAdapter;
import com.elvinex.attendance.ucheckplusstud_kbu.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

/**
 * This week's lectures from the lecture database, day by day, with their attendance states.
 */
public class TimeTableFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        LectureSQLiteHelper lectureDB = new LectureSQLiteHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
        SQLiteDatabase db = lectureDB.getReadableDatabase();
        // Passes false as the second argument, as TestBeaconSelectFragment does.
        listView.setAdapter(new AttendanceLectureListAdapter(getContext(), lectureDB.selectLectureList(db, false)));
        lectureDB.close();
        return listView;
    }
}
