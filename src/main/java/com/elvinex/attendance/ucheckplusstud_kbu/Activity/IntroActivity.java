package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

// Placeholder: filled by the start and student card issue.
public class IntroActivity extends BaseFragmentActivity {
}
