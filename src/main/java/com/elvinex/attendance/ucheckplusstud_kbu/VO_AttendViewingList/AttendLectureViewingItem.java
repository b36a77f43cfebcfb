package com.elvinex.attendance.ucheckplusstud_kbu.VO_AttendViewingList;

import android.os.Parcel;
import android.os.Parcelable;

// Placeholder: filled by the beacon self-check issue.
public class AttendLectureViewingItem implements Parcelable {
    public static final Creator<AttendLectureViewingItem> CREATOR = new Creator<AttendLectureViewingItem>() {
        public AttendLectureViewingItem createFromParcel(Parcel in) { return new AttendLectureViewingItem(); }
        public AttendLectureViewingItem[] newArray(int size) { return new AttendLectureViewingItem[size]; }
    };
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
