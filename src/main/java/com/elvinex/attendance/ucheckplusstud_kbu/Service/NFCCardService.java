package com.elvinex.attendance.ucheckplusstud_kbu.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.R;

import java.util.Arrays;

/**
 * Host card emulation that answers only the SELECT APDU for the fixed AID with 9000; every other
 * command gets 0000.
 */
public class NFCCardService extends HostApduService {

    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this, getString(R.string.nfc_is_activated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, getString(R.string.nfc_is_deactivated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground with a notification before returning START_STICKY.
        startForegroundService();

        return START_STICKY;
    }

    private static final byte[] SELECT_OK_SW = HexStringToByteArray("9000");
    private static final byte[] UNKNOWN_CMD_SW = HexStringToByteArray("0000");
    /**
     * BuildSelectApdu reads SELECT_APDU_HEADER, declared below. This works only while it stays a
     * constant literal; a computed value would still be null here.
     */
    private static final byte[] SELECT_APDU = BuildSelectApdu("D410000005494401");
    private static final String SELECT_APDU_HEADER = "00A40400";
    private static final String SMART_ID_CARD_AID = "D410000005494401";

    private Messenger _handler;

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {

        // Respond OK only to the SELECT APDU for this AID
        if(Arrays.equals(SELECT_APDU, apdu)) {
            return SELECT_OK_SW;
        } else {
            return UNKNOWN_CMD_SW;
        }
    }

    /**
     * This method is required by Android if you extend the HostApduService.
     * But, not used at this time.
     */
    @Override
    public void onDeactivated(int reason) {
        //nothing needs be done
    }

    /**
     * Length byte is hex characters / 2 as two hex digits, e.g. 16 characters give "08" and 13
     * bytes in total. AIDs longer than 255 bytes do not fit.
     */
    public static byte[] BuildSelectApdu(String aid) {
        // Format: [CLASS | INSTRUCTION | PARAMETER 1 | PARAMETER 2 | LENGTH | DATA]
        return HexStringToByteArray(SELECT_APDU_HEADER + String.format("%02X", aid.length() / 2) + aid);
    }

    /**
     * Utility method to convert a hexadecimal string to a byte string.
     *
     * <p>Behavior with input strings containing non-hexadecimal characters is not defined.
     *
     * @param s String containing hexadecimal characters to convert
     * @return Byte array generated from input
     * @throws IllegalArgumentException if input length is incorrect
     */
    public static byte[] HexStringToByteArray(String s) throws IllegalArgumentException {
        int len = s.length();
        // Each byte needs two characters, so an odd count is rejected.
        if (len % 2 == 1) {
            throw new IllegalArgumentException("Hex string must have even number of characters");
        }
        byte[] data = new byte[len / 2]; // Allocate 1 byte per 2 hex characters
        for (int i = 0; i < len; i += 2) {
            // Convert each character into a digit (hexadecimal) and then append it to the data array
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    private void startForegroundService() {
        Intent i = new Intent(this, IntroActivity.class);

        PendingIntent pi = PendingIntent
                .getActivity(this, 0, i, 0);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.nfc_card_service_notify);
        NotificationCompat.Builder builder;

        // Channels exist only from API 26. Creating one with an existing id again is harmless.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = getString(R.string.channel_id);
            String channelName = getString(R.string.channel_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder
                .setSmallIcon(R.drawable.ic_setting_menu_icon_white)
                .setContent(remoteViews)
                .setContentIntent(pi);
        Notification notification = builder.build();

        // The notification id passed to startForeground must not be 0.
        startForeground(1203, notification);
    }
}
