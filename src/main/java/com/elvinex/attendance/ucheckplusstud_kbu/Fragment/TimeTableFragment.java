package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

// Placeholder: filled by the timetable issue.
public class TimeTableFragment extends BaseFragment {
    public void refreshList() { }
}
