/*
 * Drives the timetable screen under Robolectric and checks the adapter of its list. The first test
 * signs in and syncs lectures through StandIn, then walks the list: day header rows must rise
 * strictly by date, and each day's lecture rows must keep non-decreasing start times and show
 * every state as unset. The second test runs with nothing synced and expects an empty list.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.TimeTableActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.LectureItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds and fully sets up the activity, then takes the root view of its first fragment; that
     * view must be a ListView, or the cast throws.
     */
    private static ListAdapter timetable() {
        TimeTableActivity activity = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        return ((ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()).getAdapter();
    }

    @Test
    public void weekIsListedDayByDayInStartOrderWithStates() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        StandIn.syncLectures();
        ListAdapter list = timetable();
        String day = "";
        String start = "";
        int days = 0;
        for (int i = 0; i < list.getCount(); i++) {
            LectureItem item = (LectureItem) list.getItem(i);
            // Any item that is not an AttendanceLectureItem is a day header: it must sort after
            // the previous header, and clearing start lets the new day's first lecture begin at
            // any time.
            if (!(item instanceof AttendanceLectureItem)) {
                assertTrue(item.lecture_date.compareTo(day) > 0);
                day = item.lecture_date;
                start = "";
                days++;
                continue;
            }
            assertEquals(day, item.lecture_date);
            assertTrue(((AttendanceLectureItem) item).start_time.compareTo(start) >= 0);
            start = ((AttendanceLectureItem) item).start_time;
            TextView states = list.getView(i, null, null).findViewById(R.id.lecture_state_tv);
            assertEquals("출석 - · 중간 - · 퇴실 - · 인증 -", states.getText().toString());
        }
        assertEquals(7, days);
        // The seven header rows plus 7 * 2 + 2 = 16 lecture rows give 23 rows in all.
        assertEquals(7 * 2 + 2 + 7, list.getCount());
    }

    @Test
    public void emptyDatabaseGivesEmptyList() {
        assertEquals(0, timetable().getCount());
    }
}
