/*
 * Keeps two repeating wake-up alarms armed while the service runs. One broadcasts
 * ScanBeaconReceiver.ACTION_SCAN_BEACON with a 30 s interval, and the other broadcasts
 * "RestartReceiver.restart" with a 10 s interval; both first fire 1 s after they are set.
 * onStartCommand arms both alarms and onDestroy cancels them. START_STICKY asks the system to
 * recreate the service if it is killed.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class BackgroundAttendService extends Service {
    /**
     * Interval between scan broadcasts, in milliseconds (30 000).
     */
    private final long SCAN_REPEAT_TIME = 30 * 1000;
    /**
     * Interval between restart broadcasts, in milliseconds (10 000).
     */
    private final long SERVICE_ALIVE_CHECK_TIME = 10 * 1000;
    private AlarmManager mRestartAlarmManager;
    private AlarmManager mScanAlarmManager;
    /**
     * True while the scan alarm is armed; only scanBeaconAlarm changes it.
     */
    private boolean mIsStarted;
    private boolean mIsRestartStarted;

    public BackgroundAttendService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 일정 시간마다 비콘을 탐색하도록 AlarmManager에 등록
        scanBeaconAlarm(true);
        registerRestartAlarm(true);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanBeaconAlarm(false);
        registerRestartAlarm(false);
    }

    /**
     * Passing true arms the scan alarm and passing false cancels it; the flag keeps a second true
     * from resetting the schedule.
     */
    public void scanBeaconAlarm(boolean cmd) {
        // A repeated start leaves the running alarm as it is.
        if (cmd && mIsStarted) {
            return;
        }
        final Intent i = new Intent(this, ScanBeaconReceiver.class);
        i.setAction(ScanBeaconReceiver.ACTION_SCAN_BEACON);

        // PendingIntents are matched by request code and intent, so the one rebuilt here on each
        // call refers to the same alarm and can cancel it.
        final PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);

        if (mScanAlarmManager != null) {
            mScanAlarmManager.cancel(pi);
        }

        // The manager is fetched only here, so on the first call the cancel above is skipped.
        mScanAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The else branch covers cmd == false: cancel and clear the flag so the next true arms the
        // alarm again.
        if (cmd && !mIsStarted) {
            mIsStarted = true;
            mScanAlarmManager.setRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 1000, // 첫 PendingIntent가 발생되는 시간 - 1000 milliseconds / 1 second
                    SCAN_REPEAT_TIME,
                    pi);
        } else {
            mScanAlarmManager.cancel(pi);
            mIsStarted = false;
        }
    }

    /**
     * Same scheme as scanBeaconAlarm, for the restart broadcast and its own flag.
     */
    public void registerRestartAlarm(boolean cmd) {
        if (cmd && mIsRestartStarted) {
            return;
        }
        final Intent i = new Intent(this, RestartReceiver.class);
        i.setAction("RestartReceiver.restart");

        final PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);

        if (mRestartAlarmManager != null) {
            mRestartAlarmManager.cancel(pi);
        }

        mRestartAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (cmd && !mIsRestartStarted) {
            mIsRestartStarted = true;
            mRestartAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, SERVICE_ALIVE_CHECK_TIME, pi);
        } else {
            mRestartAlarmManager.cancel(pi);
            mIsRestartStarted = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
