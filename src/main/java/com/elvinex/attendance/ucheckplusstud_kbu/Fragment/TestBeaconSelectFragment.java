package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

// Placeholder: filled by the beacon self-check issue.
public class TestBeaconSelectFragment extends BaseFragment {
    public void refreshList() { }
}
