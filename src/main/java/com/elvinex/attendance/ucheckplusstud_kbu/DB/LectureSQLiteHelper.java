/*
 * Stores the week's lectures in one SQLite table and turns them back into list items.
 * IntroActivity writes a sync reply with replaceLectureList and saves the date only after that.
 * Screens read the rows with selectLectureList, and attendance results are written back per
 * lecture with updateAttendState. The order of COLUMNS is shared by the insert, the query and
 * readLecture, which reads by index, so a new column has to go into COLUMNS, the CREATE statement
 * and readLecture together. Since onCreate runs only for a new database file, the version must
 * also change so onUpgrade rebuilds the table.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.LectureItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The lectures of this week, as the last sync received them, with the attendance states since.
 * Beacon names and addresses are kept joined by ';'.
 */
public class LectureSQLiteHelper extends SQLiteOpenHelper {
    private static final String TABLE = "lecture";
    /**
     * Serves as both the insert keys and the query projection; readLecture's indexes 0 to 21
     * follow this order, for example index 11 is local_name.
     */
    private static final String[] COLUMNS = {"lecture_no", "class_no", "cur_week", "lecture_date", "curriculum_nm",
            "room_nm", "start_time", "end_time", "lecture_type", "attend_use_yn", "ap_type", "local_name", "b_maddr",
            "attend_smin", "attend_emin", "out_smin", "out_emin", "later_min",
            "state_cd_attend", "state_cd_middle", "state_cd_leave", "state_cd_cert"};
    /** The state column of each attend request type, 1 to 4. */
    private static final String[] STATE_COLUMNS = {"state_cd_attend", "state_cd_middle", "state_cd_leave", "state_cd_cert"};

    public LectureSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key: updateAttendState finds rows by lecture_no, class_no and cur_week
        // together, and repeated entries from the server are stored as separate rows.
        db.execSQL("CREATE TABLE " + TABLE + " (lecture_no INTEGER, class_no INTEGER, cur_week INTEGER,"
                + " lecture_date TEXT, curriculum_nm TEXT, room_nm TEXT, start_time TEXT, end_time TEXT,"
                + " lecture_type INTEGER, attend_use_yn TEXT, ap_type TEXT, local_name TEXT, b_maddr TEXT,"
                + " attend_smin TEXT, attend_emin TEXT, out_smin TEXT, out_emin TEXT, later_min TEXT,"
                + " state_cd_attend TEXT, state_cd_middle TEXT, state_cd_leave TEXT, state_cd_cert TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored lecture and state, and only replaceLectureList
        // fills the table again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Replaces the table with the lectures of a sync reply.
     */
    public void replaceLectureList(SQLiteDatabase db, JSONArray lectures) {
        // The delete and all inserts share one transaction, so a failure partway leaves the
        // previous rows in place.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (int i = 0; i < lectures.length(); i++) {
                JSONObject lecture = lectures.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (String column : COLUMNS) {
                    // Each column is read from the lecture object under the same name. An array
                    // value, such as a list of beacon names, is joined with ';', so ["B1","B2"]
                    // becomes "B1;B2". Any other value, or a missing key, is stored as optString
                    // returns it.
                    JSONArray list = lecture.optJSONArray(column);
                    values.put(column, list != null ? joinList(list) : lecture.optString(column));
                }
                db.insert(TABLE, null, values);
            }
            // Without this mark, endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A JSON error, such as an entry that is not an object, is rethrown unchecked after
            // the finally block ends the transaction and rolls it back.
            throw new IllegalArgumentException(e);
        } finally {
            db.endTransaction();
        }
    }

    private static String joinList(JSONArray list) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            items.add(list.optString(i));
        }
        // splitList reverses this on read, so an entry that itself contains ';' comes back as two
        // entries.
        return TextUtils.join(";", items);
    }

    /**
     * today: today's lectures by start time. Otherwise the whole week by day and start time, with
     * a day header before each day.
     */
    public ArrayList<LectureItem> selectLectureList(SQLiteDatabase db, boolean today) {
        ArrayList<LectureItem> list = new ArrayList<>();
        // Matches only rows whose lecture_date text equals today's date in this same eight digit
        // form.
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        Cursor cursor = today
                ? db.query(TABLE, COLUMNS, "lecture_date = ?", new String[]{todayDate}, null, null, "start_time")
                : db.query(TABLE, COLUMNS, null, null, null, null, "lecture_date, start_time");
        try {
            String lastDate = null;
            while (cursor.moveToNext()) {
                AttendanceLectureItem item = readLecture(cursor);
                // Because rows come ordered by lecture_date, each date gets one header; rows dated
                // D1, D1, D2 give header D1, lecture, lecture, header D2, lecture. Today mode adds
                // no headers.
                if (!today && !item.lecture_date.equals(lastDate)) {
                    LectureItem header = new LectureItem();
                    header.lecture_date = item.lecture_date;
                    list.add(header);
                    lastDate = item.lecture_date;
                }
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads by position, so it relies on the cursor using the COLUMNS order.
     */
    private static AttendanceLectureItem readLecture(Cursor c) {
        AttendanceLectureItem item = new AttendanceLectureItem();
        item.lecture_no = c.getInt(0);
        item.class_no = c.getInt(1);
        item.cur_week = c.getInt(2);
        item.lecture_date = c.getString(3);
        item.curriculum_nm = c.getString(4);
        item.room_nm = c.getString(5);
        item.start_time = c.getString(6);
        item.end_time = c.getString(7);
        item.lecture_type = c.getInt(8);
        item.attend_use_yn = c.getString(9);
        item.ap_type = c.getString(10);
        item.local_name = splitList(c.getString(11));
        item.b_maddr = splitList(c.getString(12));
        item.attend_smin = c.getString(13);
        item.attend_emin = c.getString(14);
        item.out_smin = c.getString(15);
        item.out_emin = c.getString(16);
        item.later_min = c.getString(17);
        item.state_cd_attend = c.getString(18);
        item.state_cd_middle = c.getString(19);
        item.state_cd_leave = c.getString(20);
        item.state_cd_cert = c.getString(21);
        return item;
    }

    private static ArrayList<String> splitList(String joined) {
        // A null or empty value gives an empty list rather than a list with one empty entry.
        return TextUtils.isEmpty(joined) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(joined.split(";")));
    }

    /**
     * Sets the state column of the request type (1 attend, 2 middle, 3 leave, 4 cert) of one
     * lecture's week.
     */
    public void updateAttendState(SQLiteDatabase db, int lecture_no, int attendRequestType, int state_cd, int class_no, int cur_week) {
        ContentValues values = new ContentValues();
        // Request type n writes STATE_COLUMNS[n - 1], so 2 sets state_cd_middle; a type outside 1
        // to 4 throws ArrayIndexOutOfBoundsException. The state is stored as text, like the
        // column.
        values.put(STATE_COLUMNS[attendRequestType - 1], String.valueOf(state_cd));
        // Updates every row matching the lecture, class and week; if none match, nothing changes
        // and no error is raised.
        db.update(TABLE, values, "lecture_no = ? AND class_no = ? AND cur_week = ?",
                new String[]{String.valueOf(lecture_no), String.valueOf(class_no), String.valueOf(cur_week)});
    }
}
