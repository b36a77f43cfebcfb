package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

// Placeholder: filled by the pop quiz issue.
public class PopQuizFragment extends BaseFragment {
    public interface OnViewFlipperStateListener {
        void OnFlipStateChange(boolean isFlipped);
    }
    public PopQuizFragment(int dayNo, int classNo) { }
    public void setOnViewFlipperStateListener(OnViewFlipperStateListener listener) { }
    public boolean getIsFlipped() { return false; }
    public void restoreViewFilpper() { }
    public void refreshList() { }
}
