package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_SpecialLecture.SpecialLectureViewingItem;

// Placeholder: filled by the special viewing issue.
public class SpecialViewingDetailFragment extends BaseFragment {
    public SpecialViewingDetailFragment(SpecialLectureViewingItem item) { }
    public void refreshList() { }
}
