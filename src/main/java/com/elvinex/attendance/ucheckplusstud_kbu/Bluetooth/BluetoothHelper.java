package com.elvinex.attendance.ucheckplusstud_kbu.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elvinex.attendance.ucheckplusstud_kbu.Model.FoundBluetoothDevices;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's Bluetooth adapter, and the one LE scan that the attendance dialog and the beacon
 * self-check share.
 */
public class BluetoothHelper {

    public enum BluetoothType {
        BLE, NEW_BLE, NORMAL
    }

    /**
     * Told once, when the scan it joined ends, of every device found, in order of discovery.
     */
    public interface OnScanListener {
        void onScanFinished(ArrayList<FoundBluetoothDevices> devices);
    }

    private static BluetoothHelper sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnScanListener> mListeners = new ArrayList<>();
    private final Map<String, FoundBluetoothDevices> mFound = new LinkedHashMap<>();
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            mFound.put(device.getAddress(), new FoundBluetoothDevices(device.getName(), device.getAddress(), result.getRssi()));
        }
    };

    public static synchronized BluetoothHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothHelper();
        }
        return sInstance;
    }

    public boolean bluetoothIsEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetoothAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public BluetoothType getBluetoothDeviceType(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BluetoothType.NORMAL;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? BluetoothType.NEW_BLE : BluetoothType.BLE;
    }

    /**
     * The proof that a lecture's beacon was found: the name (letters and digits) of a device named
     * as one of the lecture's beacons, or the address of one at one of its addresses; else null.
     */
    public static String findLectureBeacon(List<FoundBluetoothDevices> devices, List<String> beaconNames, List<String> beaconAddresses) {
        for (FoundBluetoothDevices device : devices) {
            String name = device.name == null ? "" : CommonUtil.getStringOfLettersOrDigitsOnly(device.name);
            for (String beaconName : beaconNames) {
                if (!name.isEmpty() && name.equals(CommonUtil.getStringOfLettersOrDigitsOnly(beaconName))) {
                    return name;
                }
            }
            if (beaconAddresses.contains(device.address)) {
                return device.address;
            }
        }
        return null;
    }

    /**
     * Turns Bluetooth on if it is off, scans for scanMillis, then hands the devices found to the
     * listener. A request made while a scan runs joins that scan instead of starting another.
     */
    public void scan(long scanMillis, OnScanListener listener) {
        mListeners.add(listener);
        if (mListeners.size() > 1) {
            return;
        }
        mFound.clear();
        if (!bluetoothIsEnabled()) {
            enableBluetoothAdapter();
        }
        startScanOnceEnabled(SystemClock.uptimeMillis() + scanMillis);
        mHandler.postDelayed(() -> {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
            ArrayList<OnScanListener> listeners = new ArrayList<>(mListeners);
            mListeners.clear();
            for (OnScanListener l : listeners) {
                l.onScanFinished(new ArrayList<>(mFound.values()));
            }
        }, scanMillis);
    }

    /** Turning Bluetooth on takes a moment, so the scan starts once it is on, if that is before endMillis. */
    private void startScanOnceEnabled(long endMillis) {
        if (bluetoothIsEnabled()) {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(mScanCallback);
            }
        } else if (SystemClock.uptimeMillis() < endMillis) {
            mHandler.postDelayed(() -> startScanOnceEnabled(endMillis), 100);
        }
    }
}
