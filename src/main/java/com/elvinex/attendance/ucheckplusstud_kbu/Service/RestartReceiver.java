package com.elvinex.attendance.ucheckplusstud_kbu.Service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts BackgroundAttendService when its alive-check alarm finds it stopped. A running service
 * is left alone, since another onStartCommand would cancel its alarms.
 */
public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"RestartReceiver.restart".equals(intent.getAction())) {
            return;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundAttendService.class.getName().equals(service.service.getClassName())) {
                return;
            }
        }
        context.startService(new Intent(context, BackgroundAttendService.class));
    }
}
