/*
 * Robolectric tests for attendance in the background: the service's alarms, the receiver that
 * restarts the service, and the receiver that runs a Bluetooth LE scan round. A round is delivered
 * as a broadcast and the main looper is idled. Whether a scan is running is read from the shadow
 * LE scanner's registered callbacks. A fake device result is fed into those callbacks, and the
 * test then waits for the lecture database to record attendance.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Service;

import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.app;
import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.idleUntil;
import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.storedLecture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.elvinex.attendance.ucheckplusstud_kbu.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAttendTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void serviceKeepsScanAndRestartAlarmsUntilDestroyed() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ServiceController<BackgroundAttendService> service = Robolectric.buildService(BackgroundAttendService.class).create().startCommand(0, 1);
        // The first start schedules exactly two alarms.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        service.startCommand(0, 2);
        // A second start leaves the count at two, so the alarms are replaced rather than added.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        service.destroy();
        // Destroying the service cancels both alarms.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void restartStartsOnlyAStoppedService() {
        Intent restart = new Intent("RestartReceiver.restart");
        new RestartReceiver().onReceive(app(), restart);
        // The shadow application records started services, and getNextStartedService hands each
        // one out once.
        assertEquals(BackgroundAttendService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), BackgroundAttendService.class);
        // Once the shadow ActivityManager reports the service as running, the receiver starts
        // nothing.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new RestartReceiver().onReceive(app(), restart);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * The LE feature is declared on every round; the broadcast is handed straight to the receiver,
     * and idling runs the work it posts.
     */
    private static void scanRound() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        new ScanBeaconReceiver().onReceive(app(), new Intent(ScanBeaconReceiver.ACTION_SCAN_BEACON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int scanCount() {
        // One registered callback per running LE scan, so zero means no scan is active.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }

    @Test
    public void scanRoundFindingTheBeaconRecordsAttendance() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        // Runs IntroActivity so the lecture database holds this week's rows; storedLecture(101)
        // depends on them.
        StandIn.syncLectures();
        scanRound(); // Bluetooth is off: this round only turns it on
        scanRound();
        idleUntil(() -> scanCount() > 0);
        StandIn.advertise("KBU-301", "11:22:33:44:55:66");
        // Robolectric's clock only moves when asked, so this advances it by 11 seconds to let
        // delayed tasks posted during the scan run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The attendance code is empty until the scan result has been recorded.
        idleUntil(() -> !storedLecture(101).state_cd_attend.isEmpty());
        // Either one-character code, "1" or "2", is accepted.
        assertTrue(storedLecture(101).state_cd_attend.matches("[12]"));
    }

    @Test
    public void noTokenNoScan() {
        scanRound();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, scanCount());
    }
}
