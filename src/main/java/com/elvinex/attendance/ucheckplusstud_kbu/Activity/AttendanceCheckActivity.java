package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

// Placeholder: filled by the attendance check issue.
public class AttendanceCheckActivity extends BaseFragmentActivity {
}
