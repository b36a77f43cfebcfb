/*
 * Parcelable copy of an AttendanceLectureItem's lecture number, class number, name, room and
 * beacon lists. It travels as an Intent extra from TestBeaconSelectFragment to TestBeaconActivity.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.VO_AttendViewingList;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList.AttendanceLectureItem;

import java.util.ArrayList;

/**
 * A lecture and its beacons (names and addresses), for the beacon self-check.
 */
public class AttendLectureViewingItem implements Parcelable {
    public int lecture_no;
    public int class_no;
    public String curriculum_nm;
    public String room_nm;
    public ArrayList<String> local_name;
    public ArrayList<String> b_maddr;

    public AttendLectureViewingItem(AttendanceLectureItem lecture) {
        lecture_no = lecture.lecture_no;
        class_no = lecture.class_no;
        curriculum_nm = lecture.curriculum_nm;
        room_nm = lecture.room_nm;
        // The beacon lists are assigned by reference, so until this item is parcelled it shares
        // them with the source lecture.
        local_name = lecture.local_name;
        b_maddr = lecture.b_maddr;
    }

    /**
     * The read order must mirror writeToParcel; a field added to one must be added at the same
     * place in the other.
     */
    private AttendLectureViewingItem(Parcel in) {
        lecture_no = in.readInt();
        class_no = in.readInt();
        curriculum_nm = in.readString();
        room_nm = in.readString();
        local_name = in.createStringArrayList();
        b_maddr = in.createStringArrayList();
    }

    public static final Creator<AttendLectureViewingItem> CREATOR = new Creator<AttendLectureViewingItem>() {
        @Override
        public AttendLectureViewingItem createFromParcel(Parcel in) {
            return new AttendLectureViewingItem(in);
        }

        @Override
        public AttendLectureViewingItem[] newArray(int size) {
            return new AttendLectureViewingItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lecture_no);
        dest.writeInt(class_no);
        dest.writeString(curriculum_nm);
        dest.writeString(room_nm);
        dest.writeStringList(local_name);
        dest.writeStringList(b_maddr);
    }
}
