/*
 * Robolectric tests for the start-up flow, the student card screen, logout and the NFC card
 * service, all against the server that StandIn sets up. Screen changes are read by consuming the
 * intents each activity starts; waitForNext idles the main looper until a server reply triggers
 * one. Registration is driven by filling the three fields and tapping send. Alert messages are
 * checked through ShadowAlertDialog.
 */
package com.elvinex.attendance.ucheckplusstud_kbu;

import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.app;
import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.PadActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Service.BackgroundAttendService;
import com.elvinex.attendance.ucheckplusstud_kbu.Service.NFCCardService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndCardTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Consumes the next started intent; returns null when none is pending, so a second call after
     * one screen change returns null.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The next screen that the activity starts, once the server has answered. */
    private static String waitForNext(android.app.Activity activity) {
        // The single slot keeps the intent once it has been taken, because next() consumes it and
        // the short-circuit stops further polling.
        String[] started = {null};
        idleUntil(() -> started[0] != null || (started[0] = next(activity)) != null);
        return started[0];
    }

    /**
     * Returns the activity so the caller can see which screen it starts after the server replies.
     */
    private static RegistStudActivity fillRegistration(String number, String name, String phone) {
        RegistStudActivity regist = Robolectric.buildActivity(RegistStudActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.regist_number_et)).setText(number);
        ((EditText) regist.findViewById(R.id.regist_name_et)).setText(name);
        ((EditText) regist.findViewById(R.id.regist_phone_et)).setText(phone);
        regist.findViewById(R.id.regist_send_btn).performClick();
        return regist;
    }

    private static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startRegistersThenShowsTheServersCard() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With no token, the intro opens registration right away, without waiting for the server.
        assertEquals(RegistStudActivity.class.getName(), next(intro));

        RegistStudActivity regist = fillRegistration("20201234", "김하늘", "01012345678");
        // After the server accepts, registration returns to the intro and a token has been stored.
        assertEquals(IntroActivity.class.getName(), waitForNext(regist));
        assertFalse(UserInformation.getInstance(app()).getToken().isEmpty());

        IntroActivity registered = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With a token, the intro waits for the server, then opens the card screen and starts the
        // background service.
        assertEquals(PadActivity.class.getName(), waitForNext(registered));
        assertEquals(BackgroundAttendService.class.getName(), shadowOf(registered).getNextStartedService().getComponent().getClassName());

        PadActivity pad = Robolectric.buildActivity(PadActivity.class).setup().get();
        TextView dept = pad.findViewById(R.id.pad_user_dept_tv);
        // The department text stays empty until the server's reply has been applied.
        idleUntil(() -> dept.getText().length() > 0);
        assertEquals("컴퓨터공학과", dept.getText().toString());
        assertEquals("김하늘", ((TextView) pad.findViewById(R.id.pad_user_name_tv)).getText().toString());
        // With this seed data the QR string is the student number preceded by "1".
        assertEquals("120201234", UserInformation.getInstance(app()).getUserQR());
        ImageView photo = pad.findViewById(R.id.pad_user_picture_iv);
        // The placeholder comes from resources; the server's photo arrives as a decoded bitmap.
        idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable && shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
        pad.findViewById(R.id.pad_user_qr_iv).performClick();
        // Each click consumes its own started intent, so the three checks cannot see each other's
        // screens.
        assertEquals("com.elvinex.attendance.ucheckplusstud_kbu.Activity.PadBigQRActivity", next(pad));
        pad.findViewById(R.id.pad_user_status_check_ll).performClick();
        assertEquals("com.elvinex.attendance.ucheckplusstud_kbu.Activity.SurveyActivity", next(pad));
        pad.findViewById(R.id.pad_move_attend_check_ll).performClick();
        assertEquals("com.elvinex.attendance.ucheckplusstud_kbu.Activity.AttendanceCheckActivity", next(pad));
    }

    @Test
    public void registrationRefusesEmptyFieldAndWrongPhone() {
        // An empty name is refused locally: the alert appears at once, without waiting for the
        // server.
        fillRegistration("20201234", "", "01012345678");
        assertEquals(app().getString(R.string.regist_empty_field), latestAlertMessage());

        // This phone number does not match the server's record, so the server's refusal shows as
        // an alert, no screen is started, and no token is saved.
        RegistStudActivity regist = fillRegistration("20201234", "김하늘", "01000000000");
        idleUntil(() -> app().getString(R.string.error_api_incorrect_phone).equals(latestAlertMessage()));
        assertNull(next(regist));
        assertTrue(UserInformation.getInstance(app()).getToken().isEmpty());
    }

    @Test
    public void unknownUserIsSentBackToRegistrationWithDataCleared() {
        // An unknown student number makes the card screen's server request fail, which clears the
        // stored student and sends the user back to registration.
        StandIn.signIn("99999999", "누구", "01000000000", "N");
        PadActivity pad = Robolectric.buildActivity(PadActivity.class).setup().get();
        assertEquals(RegistStudActivity.class.getName(), waitForNext(pad));
        assertTrue(UserInformation.getInstance(app()).getsNumber().isEmpty());
    }

    @Test
    public void logoutAsksAndOnlyOkSignsOut() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        PadActivity pad = Robolectric.buildActivity(PadActivity.class).setup().get();
        pad.findViewById(R.id.pad_logout_floating_btn).performClick();
        // Cancel must leave the activity open and the student stored; idling runs anything the
        // click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(pad.isFinishing());
        assertEquals("20201234", UserInformation.getInstance(app()).getsNumber());

        pad.findViewById(R.id.pad_logout_floating_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // OK finishes the card screen, opens registration and clears the student number.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pad.isFinishing());
        assertEquals(RegistStudActivity.class.getName(), next(pad));
        assertTrue(UserInformation.getInstance(app()).getsNumber().isEmpty());
    }

    @Test
    public void nfcCardGoesForegroundAndAnswersOnlyItsSelect() {
        // Starting the service must put it in the foreground with a notification.
        NFCCardService service = Robolectric.buildService(NFCCardService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A select built from the first hex string is answered with 0x90 0x00. A select whose
        // string differs only in its last digit gets 0x00 0x00.
        assertArrayEquals(new byte[]{(byte) 0x90, 0},
                service.processCommandApdu(NFCCardService.BuildSelectApdu("D410000005494401"), null));
        assertArrayEquals(new byte[]{0, 0},
                service.processCommandApdu(NFCCardService.BuildSelectApdu("D410000005494402"), null));
    }
}
