/*
 * Hosts a PopQuizFragment for one lecture, built from the LECTURE_NAME, LECTURE_NUMBER and
 * CLASS_NO intent extras. It adds a refresh menu and speaks the screen name on every resume. When
 * the fragment's view flips back, or refresh is tapped, the list reloads; Back while flipped
 * restores the view instead of leaving.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.PopQuizFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

public class PopQuizActivity extends BaseFragmentActivity {
	
	private PopQuizFragment mPopQuizFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String lecNm = getIntent().getStringExtra("LECTURE_NAME");
		// Missing numeric extras default to -1 and are passed to the fragment unchanged.
		int dayNo = getIntent().getIntExtra("LECTURE_NUMBER", -1);
		int classNo = getIntent().getIntExtra("CLASS_NO", -1);
		
		setBottomBarVisibility(View.GONE);
		getSupportActionBar().setTitle(lecNm);
        setStudentInfoBarVisibility(View.GONE);
		
		mPopQuizFragment = new PopQuizFragment(dayNo, classNo);
		setContentFragment(mPopQuizFragment);
		mPopQuizFragment.setOnViewFlipperStateListener(new PopQuizFragment.OnViewFlipperStateListener() {

			@Override
			public void OnFlipStateChange(boolean isFlipped) {
				// Only a flip back to the unflipped state triggers a reload; flipping forward does
				// not.
				if (!isFlipped) {
					mPopQuizFragment.refreshList();
				}
			}
			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.refresh_menu_item) {
			say(getString(R.string.reload));
			mPopQuizFragment.refreshList();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Skipping super here keeps the activity from starting its own back handling, so the
			// press only restores the flipper.
			if (mPopQuizFragment.getIsFlipped()) {
				mPopQuizFragment.restoreViewFlipper();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		say(String.format(
				getResources().getString(R.string.tts_move_to_screen),
				getResources().getString(R.string.menu_popquiz)));
	}
}
