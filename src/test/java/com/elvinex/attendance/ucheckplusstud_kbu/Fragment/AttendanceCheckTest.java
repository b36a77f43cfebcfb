/*
 * Tests the attendance screen. It covers which lectures are listed, beacon and QR attendance
 * through AttendanceCheckingDialog and its QR subclass, and the survey a flagged user must pass
 * first. It also covers refusals for some lectures, the time window of each request type, and the
 * list position calcNearListPosition picks. Lectures come either from StandIn.syncLectures or from
 * JSON written straight into lecture.sqlite by store. Results are read back from row views,
 * toasts, alerts and storedLecture.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.app;
import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.idleUntil;
import static com.elvinex.attendance.ucheckplusstud_kbu.StandIn.storedLecture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Activity.CustomQRReaderActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.StandIn;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.AttendanceCheckingDialog;
import com.elvinex.attendance.ucheckplusstud_kbu.View.AttendDialog.SurveyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AttendanceCheckTest {
    @Rule
    public StandIn standIn = new StandIn();

    private static AttendanceCheckActivity open() {
        return Robolectric.buildActivity(AttendanceCheckActivity.class).setup().get();
    }

    private static AttendanceCheckFragment fragment(AttendanceCheckActivity activity) {
        return (AttendanceCheckFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps the lecture's row, then the button of its attend block. */
    private static void request(AttendanceCheckActivity activity, String lectureName, int buttonId) {
        View row = row(activity, lectureName);
        row.findViewById(R.id.lecture_ll).performClick();
        row.findViewById(buttonId).performClick();
    }

    private static View row(AttendanceCheckActivity activity, String lectureName) {
        ListView list = activity.findViewById(R.id.attendance_check_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter with no recycled view, so each lookup reflects
            // the adapter's current data.
            View row = list.getAdapter().getView(i, null, list);
            if (lectureName.equals(((TextView) row.findViewById(R.id.lecture_name_tv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(lectureName + " not listed");
    }

    private static void scanFor(String name, String address) {
        StandIn.advertise(name, address);
        // Idling six seconds lets the five-second scan of AttendanceCheckingDialog end and its
        // callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static void store(String lectures) throws Exception {
        LectureSQLiteHelper helper = new LectureSQLiteHelper(app(), "lecture.sqlite", null, 1);
        // replaceLectureList swaps whatever is stored for the given JSON array, so each store call
        // starts the screen from exactly that list.
        helper.replaceLectureList(helper.getWritableDatabase(), new JSONArray(lectures));
    }

    private static String today() {
        // Formats the date as yyyyMMdd, the same form lecture_date uses.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void listsTodaysLecturesOrNoLectureView() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        AttendanceCheckActivity empty = open();
        // Before any sync there is nothing to list, so the no-lecture view shows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.attendance_no_lecture_rl).getVisibility());

        StandIn.syncLectures();
        AttendanceCheckActivity activity = open();
        ListView list = activity.findViewById(R.id.attendance_check_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every listed lecture must be dated today.
            assertEquals(today(), ((AttendanceLectureItem) list.getAdapter().getItem(i)).lecture_date);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.attendance_no_lecture_rl).getVisibility());
    }

    @Test
    public void beaconFoundRecordsStateInRowAndDatabase() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        StandIn.syncLectures();
        AttendanceCheckActivity activity = open();
        // This user's flag is N, so the attend button goes straight to the beacon dialog with no
        // survey.
        request(activity, "자료구조", R.id.lecture_attend_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AttendanceCheckingDialog);
        scanFor("KBU-301", "11:22:33:44:55:66");
        // state_cd_attend stays empty until a result is stored, so the wait ends once the server
        // replied and the listener saved the state.
        idleUntil(() -> !storedLecture(101).state_cd_attend.isEmpty());
        String state = storedLecture(101).state_cd_attend;
        // The state returned depends on the current time, so either 1 or 2 is accepted. Both are
        // used as indexes into attend_state_names.
        assertTrue(state.equals("1") || state.equals("2"));
        String stateName = app().getResources().getStringArray(R.array.attend_state_names)[Integer.parseInt(state)];
        // The row text shows the new state, so the list updated without being reopened.
        assertTrue(((TextView) row(activity, "자료구조").findViewById(R.id.lecture_state_tv)).getText().toString().startsWith("출석 " + stateName));
    }

    @Test
    public void beaconNotFoundSaysSoAndFlaggedUserGetsNoUpdate() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        StandIn.syncLectures();
        AttendanceCheckActivity activity = open();
        request(activity, "자료구조", R.id.lecture_attend_btn);
        scanFor("OTHER-ROOM", "11:22:33:44:55:66");
        // With no matching device, the dialog toasts not-found and never reaches the server.
        assertEquals(app().getString(R.string.attend_beacon_not_found), ShadowToast.getTextOfLatestToast());

        // With the flag set to N, an unnamed device at the second address is sent.
        com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation.getInstance(app()).setNewUnivVersionUserYN("N");
        request(activity, "자료구조", R.id.lecture_attend_btn);
        scanFor("", "AA:BB:CC:DD:EE:01");
        // The wait looks for the lecture name and colon that begin the attend_result toast, so it
        // ends only after the server replied. Even so, nothing is saved to state_cd_attend.
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("자료구조:"));
        assertEquals("", storedLecture(101).state_cd_attend);
    }

    @Test
    public void qrAttendanceWithLecturesCodeIsStored() {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        StandIn.syncLectures();
        AttendanceCheckActivity activity = open();
        request(activity, "자료구조", R.id.lecture_qr_attend_btn);
        // At first the QR dialog offers only the scan button. Pressing it keeps the lecture in
        // TARGET_LECTURE_ITEM and has the activity start the reader.
        ShadowDialog.getLatestDialog().findViewById(R.id.attend_qr_scan_btn).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomQRReaderActivity.class.getName(), scan.getComponent().getClassName());
        // The lecture code comes back as the reader's result, and the activity then sends it as
        // qr_code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KBU-LECTURE-101-1"));
        // A QR request has type 4. Its state lands in state_cd_cert and leaves state_cd_attend
        // empty.
        idleUntil(() -> !storedLecture(101).state_cd_cert.isEmpty());
        assertEquals("", storedLecture(101).state_cd_attend);
    }

    @Test
    public void surveyComesFirstWhenFlagged() {
        // The final Y flags this user, so the attend button must open SurveyDialog first.
        StandIn.signIn("20205678", "이바다", "01098765432", "Y");
        StandIn.syncLectures();
        AttendanceCheckActivity activity = open();
        request(activity, "자료구조", R.id.lecture_attend_btn);
        Dialog survey = ShadowDialog.getLatestDialog();
        assertTrue(survey instanceof SurveyDialog);
        // The survey's controls are wired only after its status reply arrives, so the test waits
        // until the send button has a listener.
        idleUntil(() -> !shadowOf(survey).hasBeenDismissed() && ShadowDialog.getShownDialogs().size() > 0
                && survey.findViewById(R.id.survey_send_question_btn).hasOnClickListeners());
        survey.findViewById(R.id.survey_temp_normal_btn).performClick();
        survey.findViewById(R.id.survey_privacy_agreement_cb).performClick();
        survey.findViewById(R.id.survey_send_question_btn).performClick();
        // Sending the survey leads straight into the attendance dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AttendanceCheckingDialog);

        // A second request skips the survey and opens a new attendance dialog.
        request(activity, "자료구조", R.id.lecture_attend_btn);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AttendanceCheckingDialog && ShadowDialog.getLatestDialog() != survey
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void surveyStatusNetworkErrorReportsNotDone() {
        StandIn.signIn("20205678", "이바다", "01098765432", "Y");
        AttendanceCheckActivity activity = open();
        // With the server stopped, the survey's status request fails. The listener must get
        // exactly one false, and a network error alert must be shown.
        standIn.server.stop();
        java.util.List<Boolean> done = new java.util.ArrayList<>();
        new SurveyDialog(activity).setOnSurveyListener(done::add);
        idleUntil(() -> done.size() == 1);
        assertFalse(done.get(0));
        assertEquals(app().getString(R.string.network_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void refusesRestUnregisteredAndOutOfTimeLectures() throws Exception {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        // These fields are shared by the three stored lectures. The lectures differ only in name,
        // lecture_type, attend_use_yn and times.
        String common = "\"class_no\":1,\"cur_week\":1,\"lecture_date\":\"" + today() + "\",\"room_nm\":\"r\",\"ap_type\":\"B\","
                + "\"local_name\":[\"B1\"],\"attend_smin\":\"0\",\"attend_emin\":\"0\",\"out_smin\":\"0\",\"out_emin\":\"0\",\"later_min\":\"0\"";
        store("[{\"lecture_no\":1,\"curriculum_nm\":\"휴강\",\"lecture_type\":6,\"attend_use_yn\":\"Y\",\"start_time\":\"00:00\",\"end_time\":\"23:59\"," + common + "},"
                + "{\"lecture_no\":2,\"curriculum_nm\":\"미사용\",\"lecture_type\":1,\"attend_use_yn\":\"N\",\"start_time\":\"00:00\",\"end_time\":\"23:59\"," + common + "},"
                + "{\"lecture_no\":3,\"curriculum_nm\":\"지난수업\",\"lecture_type\":1,\"attend_use_yn\":\"Y\",\"start_time\":\"00:00\",\"end_time\":\"00:00\"," + common + "}]");
        AttendanceCheckActivity activity = open();
        // The lecture with lecture_type 6 is refused with a toast, and the one with attend_use_yn
        // N with an alert. The one ending at 00:00 gets the out-of-time alert, and because it goes
        // through the QR button, that path is checked too.
        request(activity, "휴강", R.id.lecture_attend_btn);
        assertEquals(app().getString(R.string.cannot_attend_in_rest_tag), ShadowToast.getTextOfLatestToast());
        request(activity, "미사용", R.id.lecture_attend_btn);
        assertEquals(app().getString(R.string.error_unable_electric_attendance), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        request(activity, "지난수업", R.id.lecture_qr_attend_btn);
        assertEquals(app().getString(R.string.error_not_in_lecture_time_range_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static AttendanceLectureItem lecture(String start, String end, String attendSmin, String attendEmin, String outSmin, String outEmin, String laterMin) {
        // Builds a lecture with only its times and window offsets set, which is all
        // checkAttendTimeRangeIsOK is given to work with here.
        AttendanceLectureItem item = new AttendanceLectureItem();
        item.start_time = start;
        item.end_time = end;
        item.attend_smin = attendSmin;
        item.attend_emin = attendEmin;
        item.out_smin = outSmin;
        item.out_emin = outEmin;
        item.later_min = laterMin;
        return item;
    }

    @Test
    public void timeWindowsOfEachRequestType() {
        AttendanceCheckFragment fragment = fragment(open());
        // attend and cert: start - attend_smin to end + out_emin
        assertTrue(fragment.checkAttendTimeRangeIsOK(1, lecture("00:00", "23:59", "0", "0", "0", "10", "0")));
        // With end 00:00 and no extra minutes, the window closed at the start of today, so any
        // later time is refused.
        assertFalse(fragment.checkAttendTimeRangeIsOK(4, lecture("00:00", "00:00", "0", "0", "0", "0", "0")));
        // middle: start - attend_smin to end + attend_emin
        assertTrue(fragment.checkAttendTimeRangeIsOK(2, lecture("00:00", "23:59", "0", "10", "0", "0", "0")));
        // Here out_emin is 1439, but the middle window uses attend_emin, which is 0, so the window
        // still closes at 00:00.
        assertFalse(fragment.checkAttendTimeRangeIsOK(2, lecture("00:00", "00:00", "0", "0", "0", "1439", "0")));
        // leave: end - out_smin to end + out_emin; missing out values refuse
        assertTrue(fragment.checkAttendTimeRangeIsOK(3, lecture("00:00", "23:59", "0", "0", "1439", "10", "0")));
        assertFalse(fragment.checkAttendTimeRangeIsOK(3, lecture("00:00", "00:00", "0", "0", "0", "0", "0")));
        assertFalse(fragment.checkAttendTimeRangeIsOK(3, lecture("00:00", "23:59", "0", "0", "", "10", "0")));
        // missing times, or a value that does not parse, let the request through
        assertTrue(fragment.checkAttendTimeRangeIsOK(1, lecture("", "00:00", "0", "0", "0", "0", "0")));
        // End 00:00 would otherwise be out of range, so the empty later_min is what lets this
        // request through.
        assertTrue(fragment.checkAttendTimeRangeIsOK(1, lecture("00:00", "00:00", "0", "0", "0", "0", "")));
    }

    @Test
    public void nearestPositionIsTheLectureEndingSoonestAfterNow() throws Exception {
        StandIn.signIn("20201234", "김하늘", "01012345678", "N");
        String common = "\"class_no\":1,\"cur_week\":1,\"lecture_date\":\"" + today() + "\",\"lecture_type\":1,\"start_time\":\"00:00\"";
        // The end times are 00:00, 23:59, 23:58 and 23:58. The first has passed, and among the
        // rest the earliest end is 23:58. The expected position is 2, the first of the two equal
        // ends, not 3.
        store("[{\"lecture_no\":1,\"end_time\":\"00:00\"," + common + "},{\"lecture_no\":2,\"end_time\":\"23:59\"," + common + "},"
                + "{\"lecture_no\":3,\"end_time\":\"23:58\"," + common + "},{\"lecture_no\":4,\"end_time\":\"23:58\"," + common + "}]");
        AttendanceCheckFragment fragment = fragment(open());
        // calcNearListPosition is private, so the test calls it through reflection.
        Method near = AttendanceCheckFragment.class.getDeclaredMethod("calcNearListPosition");
        near.setAccessible(true);
        assertEquals(2, near.invoke(fragment));
        store("[]");
        // After the list is reloaded from an empty store, the position falls back to 0.
        fragment.setList(true);
        assertEquals(0, near.invoke(fragment));
    }
}
