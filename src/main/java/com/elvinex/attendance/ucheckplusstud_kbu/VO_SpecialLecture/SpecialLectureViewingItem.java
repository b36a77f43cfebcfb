/*
 * Holds one special lecture the student attended. It is filled either from a server JSON object or
 * from a Parcel, and it writes itself back to a Parcel so it can be passed in an Intent or Bundle.
 * The Parcel constructor and writeToParcel have to agree on field order.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.VO_SpecialLecture;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A special lecture that the student attended: its number, title, date (yyyyMMdd) and place.
 */
public class SpecialLectureViewingItem implements Parcelable {
    public int special_no;
    public String title;
    public String lecture_date;
    public String place;

    /**
     * Missing keys do not throw. optInt gives 0 and optString gives an empty string, so a partial
     * object still yields an item.
     */
    public SpecialLectureViewingItem(JSONObject obj) {
        special_no = obj.optInt("special_no");
        title = obj.optString("title");
        lecture_date = obj.optString("lecture_date");
        place = obj.optString("place");
    }

    private SpecialLectureViewingItem(Parcel in) {
        special_no = in.readInt();
        title = in.readString();
        lecture_date = in.readString();
        place = in.readString();
    }

    public static final Creator<SpecialLectureViewingItem> CREATOR = new Creator<SpecialLectureViewingItem>() {
        @Override
        public SpecialLectureViewingItem createFromParcel(Parcel in) {
            return new SpecialLectureViewingItem(in);
        }

        @Override
        public SpecialLectureViewingItem[] newArray(int size) {
            return new SpecialLectureViewingItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is an int, then title, lecture_date and place, which is exactly the order the
        // private Parcel constructor reads. Adding a field means changing both in step.
        dest.writeInt(special_no);
        dest.writeString(title);
        dest.writeString(lecture_date);
        dest.writeString(place);
    }
}
