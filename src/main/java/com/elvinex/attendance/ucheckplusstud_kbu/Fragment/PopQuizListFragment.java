package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

// Placeholder: filled by the pop quiz issue.
public class PopQuizListFragment extends BaseFragment {
    public void refreshList() { }
}
