/*
 * Shows the detail of one special lecture, received as a parcelable under the "SPECIAL_LEC_ITEM"
 * extra. It hides the student info bar and hosts a SpecialViewingDetailFragment built from that
 * item. If the item is absent, it shows a short toast and finishes instead. The refresh menu item
 * asks the fragment to reload, and each resume passes the detail title to say().
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_kbu.Fragment.SpecialViewingDetailFragment;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_SpecialLecture.SpecialLectureViewingItem;

public class SpecialViewingDetailActivity extends BaseFragmentActivity {

    private SpecialViewingDetailFragment mSpecialViewingDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStudentInfoBarVisibility(View.GONE);
        getSupportActionBar().setTitle(getString(R.string.special_viewing_detail_title));

        Bundle bundle = getIntent().getExtras();
        // getExtras() is used without a check, so the launching intent must carry extras. Only a
        // missing item inside them is handled below.
        SpecialLectureViewingItem lectureViewingItem = bundle.getParcelable("SPECIAL_LEC_ITEM");
        if(lectureViewingItem != null) {
            mSpecialViewingDetailFragment = new SpecialViewingDetailFragment(lectureViewingItem);
            setContentFragment(mSpecialViewingDetailFragment);
        }else{
            Toast.makeText(getContext(), getString(R.string.send_no_data), Toast.LENGTH_SHORT).show();
            // Finishing on this path leaves no content fragment attached and the fragment field
            // unset.
            finish();
        }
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
            // Reloads the fragment that was built in onCreate for the received item.
            mSpecialViewingDetailFragment.refreshList();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        say(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.special_viewing_detail_title)));
    }
}
