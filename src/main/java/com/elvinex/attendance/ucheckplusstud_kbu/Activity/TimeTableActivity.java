/*
 * Hosts a TimeTableFragment under the timetable action bar title and the current-week blue bar
 * text. Each resume passes the screen name to say().
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.TimeTableFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

public class TimeTableActivity extends BaseFragmentActivity {

    private TimeTableFragment mTimeTableFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.menu_viewing_and_time_table));

        setBlueTitleBarText(getString(R.string.its_current_week_tag));

        mTimeTableFragment = new TimeTableFragment();
        setContentFragment(mTimeTableFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty, unlike the
        // other screens here that add a refresh item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing is handled here; every item goes straight to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        say(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_viewing_and_time_table)));
    }
}
