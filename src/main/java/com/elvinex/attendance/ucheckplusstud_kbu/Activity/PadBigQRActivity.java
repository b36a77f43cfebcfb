/*
 * Shows the stored QR code enlarged as a centered square almost as wide as the screen. FLAG_SECURE
 * keeps it out of screenshots and the recent-apps preview. A tap on the image or on its container
 * closes the screen.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;

public class PadBigQRActivity extends BaseFragmentActivity {

    private RelativeLayout mPadBigQRContainerRL;
    private ImageView mPadBigQRIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Making Activity Full Secure
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Setting Layout
        setContentView(R.layout.pad_big_qr_activity);

        // Initializing Variables
        mPadBigQRContainerRL = findViewById(R.id.pad_big_qr_container_rl);
        mPadBigQRIv = findViewById(R.id.pad_big_qr_iv);

        // Update UI
        String qrCode = UserInformation.getInstance(getContext()).getUserQR();
        // Without stored QR text the image is hidden, but a tap on the container still closes the
        // screen.
        if (!TextUtils.isEmpty(qrCode)) {
            Bitmap bitmap = CommonUtil.generateQRCode(qrCode);
            mPadBigQRIv.setImageBitmap(bitmap);
        } else {
            mPadBigQRIv.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The side is the screen width minus 10dp, e.g. 1080px at density 3 gives 1080 - 30 =
        // 1050px. The height copies the width so the code stays square.
        params.width = getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        params.height = params.width;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mPadBigQRIv.setLayoutParams(params);

        // Apply Click Event
        mPadBigQRContainerRL.setOnClickListener(
                v -> finish()
        );
        mPadBigQRIv.setOnClickListener(
                v -> finish()
        );
    }

}
