/*
 * Tests the beacon self-check. After sign-in and a lecture sync, TestBeaconSelectActivity lists
 * the week's lectures and picking one opens TestBeaconActivity. A scan while a single device
 * advertises must then report whether that lecture's beacon was found, along with the devices
 * seen. Both tests pick the first listed lecture and differ only in the advertised device.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.TestBeaconActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.TestBeaconSelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BeaconSelfCheckTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Chooses 자료구조 among the week's lectures and tests its beacon while one device advertises. */
    private static ViewGroup testWhile(String deviceName, String address) {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        StandIn.syncLectures();
        TestBeaconSelectActivity select = Robolectric.buildActivity(TestBeaconSelectActivity.class).setup().get();
        ListView lectures = (ListView) select.getSupportFragmentManager().getFragments().get(0).getView();
        // The sync yields three lectures, and the first is labelled with its name and room.
        assertEquals(3, lectures.getAdapter().getCount());
        assertEquals("자료구조 · 공학관 301", lectures.getAdapter().getItem(0));
        shadowOf(lectures).performItemClick(0);
        Intent test = shadowOf(select).getNextStartedActivity();
        TestBeaconActivity activity = Robolectric.buildActivity(TestBeaconActivity.class, test).setup().get();
        StandIn.advertise(deviceName, address);
        // Six seconds of looper time lets the scan run to its end so that its result is on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return (ViewGroup) activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void lecturesBeaconAmongDevicesIsFound() {
        // The device name has a space where AttendanceCheckTest uses a hyphen, yet it still counts
        // as found. The device row shows name, address and signal strength.
        ViewGroup screen = testWhile("KBU 301", "11:22:33:44:55:66");
        assertEquals(StandIn.app().getString(R.string.test_beacon_found, "자료구조"), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals("KBU 301 · 11:22:33:44:55:66 · -60 dBm", ((ListView) screen.getChildAt(1)).getAdapter().getItem(0));
    }

    @Test
    public void otherDevicesOnlyAreNotFound() {
        // A different name and address gives the not-found message, yet the one advertising device
        // is still listed.
        ViewGroup screen = testWhile("KBU-405", "AA:BB:CC:DD:EE:02");
        assertEquals(StandIn.app().getString(R.string.test_beacon_not_found, "자료구조"), ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals(1, ((ListView) screen.getChildAt(1)).getAdapter().getCount());
    }
}
