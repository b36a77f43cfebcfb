package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

// Placeholder: filled by the special viewing issue.
public class SpecialViewingFragment extends BaseFragment {
    public void refreshList() { }
}
