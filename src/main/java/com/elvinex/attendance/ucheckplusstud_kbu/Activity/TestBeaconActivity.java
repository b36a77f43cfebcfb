/*
 * Hosts a TestBeaconFragment for the lecture received as the "ATTEND_LEC_ITEM" parcelable extra.
 * It hides the student info bar and sets the self-check action bar title and blue bar text. Each
 * resume passes the self-check screen name to say().
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.os.Bundle;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.TestBeaconFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_AttendViewingList.AttendLectureViewingItem;

public class TestBeaconActivity extends BaseFragmentActivity {

    private TestBeaconFragment mTestBeaconFragment;

    private AttendLectureViewingItem mLectureViewingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // getExtras() must be non-null here. getParcelable may still return null, and that value
        // goes to the fragment unchecked.
        mLectureViewingItem = bundle.getParcelable("ATTEND_LEC_ITEM");
        setStudentInfoBarVisibility(View.GONE);
        getSupportActionBar().setTitle(getString(R.string.menu_selfcheck));
        setBlueTitleBarText(getString(R.string.its_test_that_beacon_working));

        // The fragment receives this activity along with the lecture item.
        mTestBeaconFragment = new TestBeaconFragment(mLectureViewingItem, TestBeaconActivity.this);
        setContentFragment(mTestBeaconFragment);
    }

    @Override
    protected void onDestroy() {
        // Only the superclass teardown runs; this class releases nothing of its own.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        say(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_selfcheck)));
    }
}
