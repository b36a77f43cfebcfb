/*
 * Hosts a PopQuizListFragment under a pop-quiz title and blue title bar, with the bottom bar
 * hidden. A refresh menu item reloads the list, and the screen name is spoken each time the screen
 * resumes.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.PopQuizListFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

public class PopQuizListActivity extends BaseFragmentActivity {
	private PopQuizListFragment mPopQuizListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setBottomBarVisibility(View.GONE);
        getSupportActionBar().setTitle(getString(R.string.menu_popquiz));
		
		setBlueTitleBarText(getString(R.string.its_popquiz_list_tag1));
		
		mPopQuizListFragment = new PopQuizListFragment();
		
		setContentFragment(mPopQuizListFragment);
		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // isAdded keeps refresh from reaching the fragment before it is attached to this activity.
        if (item.getItemId() == R.id.refresh_menu_item && mPopQuizListFragment.isAdded()) {
            say(getString(R.string.reload));
            mPopQuizListFragment.refreshList();
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list screen's name is formatted into the tts_move_to_screen template and spoken
		// through say.
		say(String.format(
				getResources().getString(R.string.tts_move_to_screen),
				getResources().getString(R.string.tts_menu_popquiz_list)));
	}

}
