/*
 * Shows the special lecture passed in at construction as a title line (title, date and place)
 * above a list of the student's attendance records for it, in a vertical LinearLayout built in
 * code. refreshList posts the lecture's special_no to "/api/special/detail". On result 1 it turns
 * each record into a row of check type, check time and state name.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_SpecialLecture.SpecialLectureViewingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One special lecture: its title and the student's attendance records of it.
 */
public class SpecialViewingDetailFragment extends BaseFragment {

    /**
     * Set once by the constructor and read both when the view is built and on every refreshList.
     */
    private final SpecialLectureViewingItem mItem;
    private ListView mListView;

    public SpecialViewingDetailFragment(SpecialLectureViewingItem item) {
        mItem = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(getContext());
        titleTv.setText(getString(R.string.special_row, mItem.title, mItem.lecture_date, mItem.place));
        layout.addView(titleTv);
        mListView = new ListView(getContext());
        layout.addView(mListView);
        // Runs after mListView is created, because the reply handler sets the adapter on it.
        refreshList();
        return layout;
    }

    public void refreshList() {
        Map<String, String> fields = new HashMap<>();
        fields.put("special_no", String.valueOf(mItem.special_no));
        // The rows live only in the adapter and the list has no click listener, so records are for
        // display only. A record missing a field shows "" in its place.
        requestValue("/api/special/detail", fields, value -> {
            JSONArray records = (JSONArray) value;
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                rows.add(getString(R.string.special_detail_row, record.optString("check_type"), record.optString("check_time"), record.optString("state_nm")));
            }
            mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        });
    }
}
