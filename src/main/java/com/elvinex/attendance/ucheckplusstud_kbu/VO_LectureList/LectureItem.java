package com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList;

/**
 * A row of a lecture list. A plain LectureItem is the header of a day (yyyyMMdd).
 */
public class LectureItem {
    public String lecture_date;
}
