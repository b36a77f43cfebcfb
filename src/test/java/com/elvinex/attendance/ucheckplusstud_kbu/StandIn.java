package com.elvinex.attendance.ucheckplusstud_kbu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvinex.attendance.ucheckplusstud_kbu.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_kbu.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.LectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import university.UniversityServer;

/**
 * Test rule: a fresh app state, the university stand-in on a free port, and the app pointed at it.
 */
public class StandIn extends ExternalResource {
    public UniversityServer server;

    @Override
    protected void before() throws Exception {
        for (Class<?> singleton : new Class<?>[]{Setting.class, UniversityInformation.class, UserInformation.class, BluetoothHelper.class}) {
            java.lang.reflect.Field field = singleton.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new UniversityServer(0);
        server.start();
        app().getSharedPreferences("university", Context.MODE_PRIVATE).edit().putString("access_url", server.url()).commit();
    }

    @Override
    protected void after() {
        UniversityInformation.getInstance(app()).getRequestQueue().stop();
        server.stop();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in a seed student as registration would. */
    public static UserInformation signIn(String number, String name, String phone, String attendPopupYn) {
        UserInformation user = UserInformation.getInstance(app());
        user.setToken("token");
        user.setsNumber(number);
        user.setStudentName(name);
        user.setUserPhoneNumber(phone);
        user.setNewUnivVersionUserYN("Y");
        user.setUseAttendPopupYn(attendPopupYn);
        return user;
    }

    /** Syncs this week's lectures into the lecture database as the launcher does. */
    public static void syncLectures() {
        android.app.Activity intro = org.robolectric.Robolectric.buildActivity(IntroActivity.class).setup().get();
        idleUntil(() -> intro.isFinishing());
    }

    /** The lecture database's row for a lecture, as the app reads it. */
    public static AttendanceLectureItem storedLecture(int lectureNo) {
        LectureSQLiteHelper helper = new LectureSQLiteHelper(app(), "lecture.sqlite", null, 1);
        for (LectureItem item : helper.selectLectureList(helper.getReadableDatabase(), false)) {
            if (item instanceof AttendanceLectureItem && ((AttendanceLectureItem) item).lecture_no == lectureNo) {
                return (AttendanceLectureItem) item;
            }
        }
        return null;
    }

    /** Hands the running LE scan a device with this name and address. */
    public static void advertise(String name, String address) {
        android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        for (android.bluetooth.le.ScanCallback callback : shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new android.bluetooth.le.ScanResult(device, null, -60, 0));
        }
    }

    /**
     * Runs the main looper until the condition holds (server replies arrive there), for about 10 s
     * of real time (Robolectric's clock stands still).
     */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000L);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
