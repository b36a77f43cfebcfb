package com.elvinex.attendance.ucheckplusstud_kbu.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class CommonUtil {
    private static final int QR_SIZE = 512;

    /**
     * Draws the code as a black-on-white QR bitmap, or returns null when it cannot be encoded.
     */
    public static Bitmap generateQRCode(String contents) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
            for (int x = 0; x < QR_SIZE; x++) {
                for (int y = 0; y < QR_SIZE; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            ULog.e("generateQRCode : " + e.getMessage());
            return null;
        }
    }

    /**
     * Turns a server result code such as "error.api.tokeninvalid" into the message of the string
     * resource of the same name with '_' for '.', or the general error message for unknown codes.
     */
    public static String getResultMsgResFromResultString(String resultCode, Context context) {
        int resId = context.getResources().getIdentifier(resultCode.replace('.', '_'), "string", context.getPackageName());
        return context.getString(resId != 0 ? resId : R.string.error_general);
    }

    public static void openWebpageByUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getStringOfLettersOrDigitsOnly(String s) {
        StringBuilder builder = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
