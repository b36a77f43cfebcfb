package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import androidx.fragment.app.Fragment;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.BaseFragmentActivity;

/**
 * Base of the app's fragments: speaks and shows alerts through the hosting activity.
 */
public class BaseFragment extends Fragment {

    public void say(String text) {
        ((BaseFragmentActivity) getActivity()).say(text);
    }

    public void showAlertDialog(String title, String message, boolean cancelable) {
        ((BaseFragmentActivity) getActivity()).showAlertDialog(title, message, cancelable, false);
    }
}
