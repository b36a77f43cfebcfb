package com.elvinex.attendance.ucheckplusstud_kbu.VO_SpecialLecture;

import android.os.Parcel;
import android.os.Parcelable;

// Placeholder: filled by the special viewing issue.
public class SpecialLectureViewingItem implements Parcelable {
    public static final Creator<SpecialLectureViewingItem> CREATOR = new Creator<SpecialLectureViewingItem>() {
        public SpecialLectureViewingItem createFromParcel(Parcel in) { return new SpecialLectureViewingItem(); }
        public SpecialLectureViewingItem[] newArray(int size) { return new SpecialLectureViewingItem[size]; }
    };
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
