/*
 * Hosts a TestBeaconSelectFragment under the self-check action bar title and the target-select
 * blue bar text. The refresh menu item passes a reload message to say() and then calls refreshList
 * on the fragment kept in the field. Each resume passes the select-target phrase to say().
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.TestBeaconSelectFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

public class TestBeaconSelectActivity extends BaseFragmentActivity {

    private TestBeaconSelectFragment mTestBeaconSelectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.menu_selfcheck));
        setBlueTitleBarText(getString(R.string.its_test_that_beacon_working_target_select));
        // Kept in a field so the refresh handler reaches the same instance that is on screen.
        mTestBeaconSelectFragment = new TestBeaconSelectFragment();
        setContentFragment(mTestBeaconSelectFragment);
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
            // This instance was created in onCreate, so the screen's own list is the one reloaded.
            mTestBeaconSelectFragment.refreshList();
        }

        // Every selection, refresh included, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        say(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.tts_select_test_target_lecture)));
    }
}
