/*
 * Lists the special lectures fetched from "/api/special/list". Each JSON object becomes a
 * SpecialLectureViewingItem kept in mItems in the same order as the rows. A tap sends the item at
 * that position to SpecialViewingDetailActivity as the SPECIAL_LEC_ITEM extra.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.SpecialViewingDetailActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_SpecialLecture.SpecialLectureViewingItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * The special lectures that the student attended; a tap opens the attendance records of one.
 */
public class SpecialViewingFragment extends BaseFragment {

    private ListView mListView;
    /**
     * Final and refilled in place, so the click listener always reads the items behind the rows on
     * screen.
     */
    private final ArrayList<SpecialLectureViewingItem> mItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getContext());
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), SpecialViewingDetailActivity.class);
            // Position indexes mItems directly. This holds because the rows and mItems are filled
            // in the same loop.
            intent.putExtra("SPECIAL_LEC_ITEM", mItems.get(position));
            startActivity(intent);
        });
        refreshList();
        return mListView;
    }

    public void refreshList() {
        requestValue("/api/special/list", new HashMap<>(), value -> {
            JSONArray list = (JSONArray) value;
            // Cleared only inside a result 1 reply, so a failed request leaves the previous items
            // and rows in place.
            mItems.clear();
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                SpecialLectureViewingItem item = new SpecialLectureViewingItem(list.optJSONObject(i));
                mItems.add(item);
                rows.add(getString(R.string.special_row, item.title, item.lecture_date, item.place));
            }
            mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        });
    }
}
