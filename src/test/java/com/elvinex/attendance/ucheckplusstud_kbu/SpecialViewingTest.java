/*
 * Robolectric tests for the special-lecture viewing screens. The lecture list comes from the local
 * server through StandIn. A tap opens the detail screen with the intent built by the list, and the
 * detail fragment loads that lecture's records. A detail intent without an item shows a toast and
 * finishes.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.SpecialLectureViewingActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.SpecialViewingDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpecialViewingTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void tappedLectureShowsItsRecords() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        SpecialLectureViewingActivity activity = Robolectric.buildActivity(SpecialLectureViewingActivity.class).setup().get();
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        // Waits only for an adapter, since the row count itself is checked next.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Taps the second of the two rows.
        shadowOf(list).performItemClick(1);
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialViewingDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        SpecialViewingDetailActivity detail = Robolectric.buildActivity(SpecialViewingDetailActivity.class, detailIntent).setup().get();
        // The records list is the second child of the fragment's root view, so reordering that
        // layout breaks this lookup.
        ListView records = (ListView) ((ViewGroup) detail.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1);
        idleUntil(() -> records.getAdapter() != null);
        assertEquals(1, records.getAdapter().getCount());
        // Each record row joins three parts with " · ".
        assertEquals("입실 · 2026-12-09 14:12 · 지각", records.getAdapter().getItem(0));
    }

    @Test
    public void detailWithoutItemSaysSoAndCloses() {
        // The intent carries only an unrelated extra, so the activity has no item to show.
        Intent intent = new Intent(StandIn.app(), SpecialViewingDetailActivity.class).putExtra("OTHER", 1);
        SpecialViewingDetailActivity detail = Robolectric.buildActivity(SpecialViewingDetailActivity.class, intent).setup().get();
        assertEquals(StandIn.app().getString(R.string.send_no_data), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
