package com.elvinex.attendance.ucheckplusstud_kbu.VO_LectureList;

import java.util.ArrayList;

/**
 * A lecture of the week: its times, attendance rules, beacons and the state of each request type
 * ("" while none).
 */
public class AttendanceLectureItem extends LectureItem {
    public int lecture_no;
    public int class_no;
    public int cur_week;
    public String curriculum_nm;
    public String room_nm;
    public String start_time;
    public String end_time;
    public int lecture_type;
    public String attend_use_yn;
    public String ap_type;
    public ArrayList<String> local_name = new ArrayList<>();
    public ArrayList<String> b_maddr = new ArrayList<>();
    public String attend_smin;
    public String attend_emin;
    public String out_smin;
    public String out_emin;
    public String later_min;
    public String state_cd_attend;
    public String state_cd_middle;
    public String state_cd_leave;
    public String state_cd_cert;
}
