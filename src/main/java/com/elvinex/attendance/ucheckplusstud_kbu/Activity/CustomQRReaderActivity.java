package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scan screen.
 */
public class CustomQRReaderActivity extends CaptureActivity {
}
