package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.app.Activity;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_AttendViewingList.AttendLectureViewingItem;

// Placeholder: filled by the beacon self-check issue.
public class TestBeaconFragment extends BaseFragment {
    public TestBeaconFragment(AttendLectureViewingItem item, Activity activity) { }
}
