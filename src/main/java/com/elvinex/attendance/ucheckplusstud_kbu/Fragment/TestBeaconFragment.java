/*
 * Runs one Bluetooth scan of SCAN_TIME_MS each time the view is built, then lists every device
 * found. It checks with findLectureBeacon whether any device matches the lecture's beacon names or
 * addresses, and shows the verdict above the list and speaks it through say. Views are created on
 * the activity passed to the constructor rather than on getContext.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_kbu.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.FoundBluetoothDevices;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.VO_AttendViewingList.AttendLectureViewingItem;

import java.util.ArrayList;

/**
 * Scans for Bluetooth devices, lists them, and says whether the lecture's beacon is among them.
 */
public class TestBeaconFragment extends BaseFragment {
    /**
     * Scan length in milliseconds passed to scan: 5000 is five seconds.
     */
    private static final long SCAN_TIME_MS = 5000;

    private final AttendLectureViewingItem mItem;
    private final Activity mActivity;

    public TestBeaconFragment(AttendLectureViewingItem item, Activity activity) {
        mItem = item;
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView resultTv = new TextView(mActivity);
        resultTv.setText(getString(R.string.test_beacon_searching, mItem.curriculum_nm));
        layout.addView(resultTv);
        final ListView deviceLv = new ListView(mActivity);
        layout.addView(deviceLv);

        // The callback can arrive after the fragment has left. isAdded stops the code before
        // getString and say, which need an attached fragment.
        BluetoothHelper.getInstance().scan(SCAN_TIME_MS, devices -> {
            if (!isAdded()) {
                return;
            }
            ArrayList<String> rows = new ArrayList<>();
            for (FoundBluetoothDevices device : devices) {
                // Each row is test_beacon_device_row filled with the name, address and RSSI.
                rows.add(getString(R.string.test_beacon_device_row, device.name, device.address, device.rssi));
            }
            deviceLv.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, rows));
            // Found means findLectureBeacon returned a non-null result for the lecture's
            // local_name and b_maddr lists.
            boolean found = BluetoothHelper.findLectureBeacon(devices, mItem.local_name, mItem.b_maddr) != null;
            String result = getString(found ? R.string.test_beacon_found : R.string.test_beacon_not_found, mItem.curriculum_nm);
            resultTv.setText(result);
            say(result);
        });
        return layout;
    }
}
