package com.elvinex.attendance.ucheckplusstud_kbu.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.LectureItem;

import java.util.ArrayList;

// Placeholder: filled by the attendance check issue.
public class AttendanceLectureListAdapter extends BaseAdapter {
    public interface OnAttendEventListener {
        void onOpenAttendBlock(AttendanceLectureItem lvItem);
        void onRequestAttend(int attendRequestType, AttendanceLectureItem lvItem);
    }
    public AttendanceLectureListAdapter(Context context, ArrayList<LectureItem> items) { }
    public void setOnAttendEventListener(OnAttendEventListener listener) { }
    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
