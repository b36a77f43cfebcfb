/*
 * Hosts a SpecialViewingFragment as the screen for special-lecture attendance status, and titles
 * the action bar and the blue bar from string resources. The refresh menu item passes a reload
 * message to say() and then reloads the fragment's list. Each resume passes this screen's name to
 * say().
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.SpecialViewingFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

public class SpecialLectureViewingActivity extends BaseFragmentActivity {

    private SpecialViewingFragment mSpecialViewingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.menu_special_viewing_attendance));
        setBlueTitleBarText(getString(R.string.its_special_attend_status_tag));

        // Kept in a field because onOptionsItemSelected calls refreshList on this same instance,
        // the one currently on screen.
        mSpecialViewingFragment = new SpecialViewingFragment();
        setContentFragment(mSpecialViewingFragment);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh_menu_item) {
            say(getString(R.string.reload));
            mSpecialViewingFragment.refreshList();
        }

        // Every item, refresh included, is still handed to the superclass handler after any
        // refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        say(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_special_viewing_attendance)));
    }
}
