/*
 * Turns each scan alarm into one scan round that reports found device names to the server.
 * scanBluetoothBeacon builds a fresh synchronized map and a BluetoothScanCallback for the adapter
 * type, then posts handler message 0. Message 0 runs a BeaconDiscoveryTask that starts the scan,
 * which posts message 3 for 10 s later. Message 3 stops the scan, joins the map keys and posts
 * them to the background attendance endpoint, whose success reply updates the lecture database.
 * mContext, mCurrentlyConnected, mBluetoothCallBack and isScanning are shared by these steps, so
 * scanBluetoothBeacon must run before either message is handled.
 */
package com.elvinex.attendance.ucheckplusstud_kbu.Service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_kbu.Bluetooth.BluetoothHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.DB.LectureSQLiteHelper;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.FoundBluetoothDevices;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_kbu.R;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusstud_kbu.Util.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs on each scan alarm. With a token and university code present, it scans for 10 s with the
 * adapter's type and joins the found names with ';'. If Bluetooth is off, it only turns it on.
 */
public class ScanBeaconReceiver extends BroadcastReceiver {
    /**
     * BackgroundAttendService sets this action on its alarm intent; onReceive ignores any other
     * action.
     */
    public static final String ACTION_SCAN_BEACON = "ScanBeaconReceiver.scan";
    /**
     * Delay between starting a scan and handler message 3 stopping it.
     */
    private final long SCAN_BEACON_TIME_OUT_MS = 1000 * 10; //스캔 시작 후 현재 스레드의 비콘 스캔 종료 시간 - 10초
    private ArrayList<FoundBluetoothDevices> mResultArr = new ArrayList<>();
    /**
     * A Handler built without a Looper binds to the creating thread's looper, so both messages run
     * there and not on the task's worker thread.
     */
    private Handler mFoundBeaconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Message 0 is posted by scanBluetoothBeacon and starts a round.
                case 0 : procSearchBeacon(); break;
                case 3:
                    // Message 3 is posted by procBluetoothScan one timeout after the scan starts
                    // and ends the round.
                    cancelAllDiscovery();
                    break;
            }
            // Any other what value, such as 2, reaches only the superclass handler.
            super.handleMessage(msg);
        }
    };
    private BluetoothHelper.BluetoothType mBluetoothType;
    private BluetoothScanCallback mBluetoothCallBack;
    /**
     * Keys are device names passed through CommonUtil.getStringOfLettersOrDigitsOnly. Repeated
     * reports of one device, or names that give the same key, overwrite each other, so the last
     * report wins.
     */
    private Map<String, Pair<BluetoothDevice, Integer>> mCurrentlyConnected;
    /**
     * Set true by the task and false by cancelAllDiscovery; all three callbacks drop reports while
     * it is false.
     */
    private boolean isScanning;
    private Context mContext;

    /**
     * Only the callback member matching type is created; the others stay null, as do their
     * getters.
     */
    public class BluetoothScanCallback {
        private BluetoothAdapter.LeScanCallback leScanCallback;
        private ScanCallback scanCallback;
        private BroadcastReceiver broadcastReceiver;

        private BluetoothHelper.BluetoothType type;

        public BluetoothScanCallback(BluetoothHelper.BluetoothType type, final Map<String, Pair<BluetoothDevice, Integer>> connectedDevice) {
            this.type = type;
            switch(type) {
                case BLE:
                    leScanCallback = new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            // Nameless devices are skipped because the name is the map key.
                            if (device != null && isScanning) {
                                String devName = device.getName();
                                if(!TextUtils.isEmpty(devName)) {
                                    String filteringDevName = CommonUtil.getStringOfLettersOrDigitsOnly(devName);
                                    connectedDevice.put(filteringDevName, new Pair<BluetoothDevice, Integer>(device, rssi));
                                }
                            }
                        }
                    };
                    break;
                case NEW_BLE:
                    scanCallback = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);

                            // A null result is ignored.
                            if(result == null) {
                                return;
                            }

                            BluetoothDevice resultDevice = result.getDevice();

                            if(resultDevice != null && isScanning) {
                                String devName = resultDevice.getName();
                                int rssi = result.getRssi();
                                if(!TextUtils.isEmpty(devName)) {
                                    String filteringDevName = CommonUtil.getStringOfLettersOrDigitsOnly(devName);
                                    connectedDevice.put(filteringDevName, new Pair<BluetoothDevice, Integer>(resultDevice, rssi));
                                }
                            }
                        }
                    };
                    break;
                // Classic discovery reports devices as ACTION_FOUND broadcasts.
                // BeaconDiscoveryTask registers this receiver and cancelAllDiscovery unregisters
                // it.
                case NORMAL:
                    broadcastReceiver = new BroadcastReceiver() {
                        public void onReceive(Context context, Intent intent) {
                            if(isScanning) {
                                String action = intent.getAction();

                                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                    if (device != null) {
                                        String devName = !TextUtils.isEmpty(device.getName()) ? device.getName() : "";
                                        String devAddress = device.getAddress();

                                        if (!TextUtils.isEmpty(devName)) {
                                            String filteringDeviceName = CommonUtil.getStringOfLettersOrDigitsOnly(devName);
                                            // Classic results store -1 as their RSSI.
                                            connectedDevice.put(filteringDeviceName, new Pair<BluetoothDevice, Integer>(device, -1));
                                        }
                                    }
                                }
                            }
                        }
                    };
                    break;
                // An unknown type leaves all three callback members null.
                default :
                    ULog.e("[오류] 알 수 없는 스캔 타입 검출.");
            }
        }

        public BluetoothHelper.BluetoothType getType() {
            return type;
        }

        public BluetoothAdapter.LeScanCallback getLeScanCallback() {
            return leScanCallback;
        }

        public ScanCallback getScanCallback() {
            return scanCallback;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;

        // Only the scan action goes on, and only when a token and a university code are stored.
        if(intent.getAction().equals(ACTION_SCAN_BEACON)) {
            if(checkBackgroundCheckAvailable()) {
                Toast.makeText(context, "비컨을 검색합니다.", Toast.LENGTH_SHORT).show();
                scanBluetoothBeacon();
            } else {
                ULog.e("비컨 검색이 불가능한 상태입니다.");
            }
        }
    }

    /**
     * Runs on an AsyncTask worker thread and returns right after starting the scan, since results
     * come through callbacks; the returned 0 is not used.
     */
    public class BeaconDiscoveryTask extends AsyncTask<Integer, Integer, Integer> {
        private BluetoothScanCallback mCallBack;

        public BeaconDiscoveryTask(BluetoothScanCallback callBack) {
            this.mCallBack = callBack;
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            // Set before the scan starts so the earliest callbacks are accepted.
            isScanning = true; //여기서 스캔 시작.
            switch(mCallBack.getType()) {
                case BLE :
                    scanAllBluetoothDevices(mCallBack.getLeScanCallback());
                    break;
                case NEW_BLE :
                    scanAllBluetoothDevices(mCallBack.getScanCallback());
                    break;
                case NORMAL :
                    // This reads the receiver's field rather than mCallBack; procSearchBeacon
                    // passes the same object to both.
                    if(mBluetoothCallBack != null) {
                        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                        filter.addAction(BluetoothDevice.ACTION_UUID);
                        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                        // Registered on the context saved in onReceive; cancelAllDiscovery
                        // unregisters it from the same context.
                        mContext.registerReceiver(mBluetoothCallBack.broadcastReceiver, filter);
                        scanAllBluetoothDevices();
                    }
                    break;
            }
            return 0;
        }
    }

    /**
     * Clearing the map here makes each round report only the devices it found itself.
     */
    private void procSearchBeacon() {
        mFoundBeaconHandler.removeMessages(2);
        mResultArr.clear();
        mFoundBeaconHandler.sendEmptyMessageDelayed(2, SCAN_BEACON_TIME_OUT_MS);
        mCurrentlyConnected.clear();
        BeaconDiscoveryTask task = new BeaconDiscoveryTask(mBluetoothCallBack);
        task.execute(0, 0, 0);
    }

    // 백그라운드 감지를 시작할 수 있는 조건인지 판별하는 메소드.
    private boolean checkBackgroundCheckAvailable() {
        // Both singletons are read through mContext, which onReceive sets first.
        UserInformation userInfo = UserInformation.getInstance(mContext);
        UniversityInformation universityInfo = UniversityInformation.getInstance(mContext);
        if(!TextUtils.isEmpty(userInfo.getToken()) && !TextUtils.isEmpty(universityInfo.getUniversityCode())) {
            return true;
        }
        return false;
    }

    private void scanBluetoothBeacon() {
        // 만일 블루투스 연결이 안 되어있다면 블루투스를 활성화한다.
        // Turning it on takes a moment, so this round ends here and the next alarm scans.
        if (!BluetoothHelper.getInstance().bluetoothIsEnabled()) {
            BluetoothHelper.getInstance().enableBluetoothAdapter();
            return;
        }

        // A new map for each round, wrapped as synchronized because the scan callbacks write to it
        // and the handler reads it.
        mCurrentlyConnected = Collections.synchronizedMap(new HashMap<String, Pair<BluetoothDevice, Integer>>());
        // The type chosen here decides which callback member is built and which scan
        // procBluetoothScan starts.
        mBluetoothType = BluetoothHelper.getInstance().getBluetoothDeviceType(mContext);
        mBluetoothCallBack = new BluetoothScanCallback(mBluetoothType, mCurrentlyConnected);
        // Posting message 0 moves the round's start onto the handler's thread.
        mFoundBeaconHandler.sendEmptyMessage(0); //0으로 스캔요청
    }

    private void cancelAllDiscovery() {
        // Cleared before stopping so late reports are dropped before the map is read.
        isScanning = false;
        switch(mBluetoothCallBack.getType()) {
            case NORMAL :
                cancelDiscovery();
                // unregisterReceiver throws if the receiver is not registered; that case is caught
                // and logged.
                try {
                    mContext.unregisterReceiver(mBluetoothCallBack.broadcastReceiver);
                } catch (Exception e) {
                    ULog.i("[오류] 클래식 블루투스 스캔 브로드캐스트가 이미 등록해제되어있다.");
                }

                break;
            case BLE :
                cancelDiscovery(mBluetoothCallBack.getLeScanCallback());
                break;
            case NEW_BLE :
                cancelDiscovery(mBluetoothCallBack.getScanCallback());
                break;
        }
        // Runs after the stop, so the map holds this round's final results.
        filteringScannedBeacons();
    }

    // 스캔 작업이 다 끝난 뒤 검색된 디바이스 이름을 ';'로 연결해 요청 메소드로 넘긴다.
    private void filteringScannedBeacons() {
        // Example: keys A, B and C give "A;B;C". An empty map gives "", which is still posted.
        // Order follows HashMap iteration, not discovery order.
        StringBuilder builder = new StringBuilder("");
        ArrayList<String> arr = new ArrayList<>();
        for(String _filteringDeviceName : mCurrentlyConnected.keySet()) {
            arr.add(_filteringDeviceName);
        }

        for(int i=0;i<arr.size();i++) {
            builder.append(arr.get(i));

            if(i < arr.size() - 1) {
                builder.append(";");
            }
        }
        requestBackgroundSearchAttend(builder.toString());
    }

    /**
     * Posts the names found; the server attends the student's lecture running now whose beacon is
     * among them, and its state goes into the lecture database.
     */
    private void requestBackgroundSearchAttend(String beaconNames) {
        // The endpoint path is appended to the university's stored access URL.
        final String url = UniversityInformation.getInstance(mContext).getUniversityAccessUrl() + "/api/attend/background";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject value = obj.optJSONObject("value");
                // Only result 1 with a "value" object updates the database; any other reply is
                // logged with its result_msg_cd.
                if (obj.optInt("result") == 1 && value != null) {
                    // The database version comes from a string resource; a parse failure lands in
                    // the catch below.
                    LectureSQLiteHelper lectureDB = new LectureSQLiteHelper(mContext, "lecture.sqlite", null, Integer.parseInt(mContext.getString(R.string.db_version)));
                    lectureDB.updateAttendState(lectureDB.getWritableDatabase(), value.getInt("lecture_no"), 1, value.getInt("state_cd"), value.getInt("class_no"), value.getInt("cur_week"));
                    lectureDB.close();
                } else {
                    ULog.i("백그라운드 출석 없음 : " + obj.optString("result_msg_cd"));
                }
            } catch (Exception e) {
                ULog.e("requestBackgroundSearchAttend 알 수 없는 오류 : " + e.getMessage());
            }
        }, error -> ULog.e("requestBackgroundSearchAttend 네트워크 오류")) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_key", UserInformation.getInstance(mContext).getsNumber());
                params.put("user_type", "S");
                params.put("beacons", beaconNames);
                return params;
            }
        };
        UniversityInformation.getInstance(mContext).getRequestQueue().add(request);
    }

    /**
     * Each cancelDiscovery overload acts only while the adapter is enabled.
     */
    private void cancelDiscovery() {
        BluetoothAdapter bApt = BluetoothAdapter.getDefaultAdapter();
        if (bApt.isEnabled()) {
            bApt.cancelDiscovery(); // 기존에 진행중이던 디바이스 검색 중단
        }
    }

    private void cancelDiscovery(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter ble = BluetoothAdapter.getDefaultAdapter();
        if(ble.isEnabled()) {
            ble.stopLeScan(callback);
        }
    }

    /**
     * getBluetoothLeScanner can return null; nothing is stopped then.
     */
    private void cancelDiscovery(ScanCallback callback) {
        BluetoothAdapter ble = BluetoothAdapter.getDefaultAdapter();
        if(ble.isEnabled()) {
            BluetoothLeScanner scanner = ble.getBluetoothLeScanner();
            if(scanner != null) {
                scanner.stopScan(callback);
            }
        }
    }

    /**
     * The three overloads pass one callback or none, which picks the scan kind in
     * procBluetoothScan.
     */
    private ArrayList<BluetoothDevice> scanAllBluetoothDevices(ScanCallback callback) {
        return scanAllBluetoothDevices(null, callback);
    }

    private ArrayList<BluetoothDevice> scanAllBluetoothDevices(BluetoothAdapter.LeScanCallback callback) {
        return scanAllBluetoothDevices(callback, null);
    }

    public ArrayList<BluetoothDevice> scanAllBluetoothDevices() {
        return scanAllBluetoothDevices(null, null);
    }

    /**
     * Always returns an empty list, since found devices reach the map only through the callbacks.
     */
    private ArrayList<BluetoothDevice> scanAllBluetoothDevices(BluetoothAdapter.LeScanCallback callback, ScanCallback scanCallback) {
        BluetoothAdapter bApt = BluetoothAdapter.getDefaultAdapter();

        ArrayList<BluetoothDevice> scannedDeviceList = new ArrayList<>();

        procBluetoothScan(bApt, callback, scanCallback);

        return scannedDeviceList;
    }

    private void procBluetoothScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback, ScanCallback scanCallback) {
        // Posted before the scan starts, so the round still ends after 10 s when no scan starts,
        // for example with a null scanner.
        mFoundBeaconHandler.sendEmptyMessageDelayed(3, SCAN_BEACON_TIME_OUT_MS); // 스캔 유지시간만큼 있다가 스캔 중지

        // With no callbacks, classic discovery is used; results then arrive through the registered
        // receiver.
        if (callback == null && scanCallback == null) {
            adapter.startDiscovery(); // 디바이스 검색을 시작한다 - 클래식 블루투스
        } else if (scanCallback != null) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if(scanner != null) {
                // An empty filter list reports every advertisement.
                final ArrayList<ScanFilter> scanFilters = new ArrayList<>();
                ScanSettings.Builder builder = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                // A delay of 0 delivers each result immediately rather than in batches.
                builder.setReportDelay(0);
                // These three settings are available only from API 23.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                    builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
                    builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                }
                scanner.startScan(scanFilters, builder.build(), scanCallback);
            } else {
                ULog.i("ie scanner is null");
            }
        } else if (callback != null) {
            adapter.startLeScan(callback);
        } else {
            ULog.i("unknown");
        }
    }
}
