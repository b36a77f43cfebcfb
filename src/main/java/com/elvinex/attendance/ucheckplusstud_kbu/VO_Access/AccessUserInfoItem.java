package com.elvinex.attendance.ucheckplusstud_kbu.VO_Access;

/**
 * The answers of the access survey and who gave them, posted with a check-in.
 */
public class AccessUserInfoItem {
    public String user_nm;
    public String user_cd;
    public String dept_nm;
    public String user_type;
    public String user_phone_number;
    public String temperature_yn;
    public String chulguk_yn;
    public String corona_symptoms_yn;
    public String visit_purpose;
    public String visit_place;
}
