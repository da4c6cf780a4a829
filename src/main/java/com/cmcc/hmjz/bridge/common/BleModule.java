/*
 * Exposes Bluetooth LE scanning, connecting, writing and notifications to React Native, using a
 * bound BleService reached through the shared LeProxy instance. Scan calls start LeScanner with a
 * LeScanListener, which may ask LeProxy to connect and install a MyBleListner that settles the
 * caller's promise. The connected device is held in currDevice, which the inner listeners set and
 * clear and which write, notify, disconnect and getCurDevice read. Scan results, enable state,
 * scan end and incoming data reach JavaScript as onBleNotification events whose "message" field
 * names the kind.
 */
package com.cmcc.hmjz.bridge.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ble.api.DataUtil;
import com.ble.ble.BleService;
import com.ble.ble.scan.LeScanResult;
import com.ble.ble.scan.LeScanner;
import com.ble.ble.scan.OnLeScanListener;
import com.cmcc.hmjz.utils.HexUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class BleModule extends ReactContextBaseJavaModule implements BleModuleInterface {

    /**
     * Application context, used to bind BleService.
     */
    private Context mContext;
    private LeProxy mLeProxy;
    /**
     * Set only once services are discovered for a matched device, and cleared on timeout, error or
     * disconnect; null means no usable connection.
     */
    private BluetoothDevice currDevice;

    private static final String TAG = "BleModule";

    public static final String EVENT_BLE_NOTIFICATION = "onBleNotification";

    public BleModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        mLeProxy = LeProxy.getInstance();
        initBleSetting();
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this string, not the class name.
        return "BlueModule";
    }

    /**
     * Runs from the constructor; LeProxy gets the service binder later, in onServiceConnected.
     */
    private void initBleSetting() {
        // 绑定蓝牙服务
        mContext.bindService(new Intent(mContext, BleService.class), conn, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLeProxy.setBleService(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    @ReactMethod
    public void initBluetoothTool() {
    }

    /**
     * 打开蓝牙
     */
    @Override
    @ReactMethod
    public void enable() {
        // When Bluetooth is off, a system enable request is started with request code 1 and no
        // event is sent; the onEnable event is sent only when Bluetooth is already on.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // With no activity attached (the app in the background) there is no page to show the
            // dialog on, so nothing is shown.
            if (getCurrentActivity() == null) {
                return;
            }
            getCurrentActivity().startActivityForResult(enableBtIntent, 1);
        } else {
            WritableMap map = Arguments.createMap();
            map.putString("message", "onEnable");
            UtilsModule.sendEvent(EVENT_BLE_NOTIFICATION, map);
        }
    }

    /**
     * 开始扫描
     */
    @Override
    @ReactMethod
    public void scan() {
        // All-null listener: results are only reported as onScanDevice events and nothing is
        // connected.
        LeScanner.startScan(new LeScanListener(null, null, null));
    }


    /**
     * 取消扫描
     */
    @Override
    @ReactMethod
    public void cancelScan() {
        LeScanner.stopScan();
    }

    /**
     * 断开连接
     */
    @Override
    @ReactMethod
    public void disconnect(Promise promise) {
        // Resolves "success" whether or not a device was connected.
        if (currDevice != null) {
            mLeProxy.disconnect(currDevice.getAddress());
        }
        promise.resolve("success");
    }


    /**
     * 写操作
     */
    @Override
    @ReactMethod
    public void write(String data, String serviceId, String pentrateId, Promise promise) {
        Log.d(TAG, "write data =" + data);
        if (currDevice == null) {
            promise.reject("ble disconnected");
            return;
        }
        try {
            // data is a hex string turned into bytes before sending; an exception from conversion
            // or sending rejects the promise.
            boolean send = mLeProxy.send(currDevice.getAddress(), HexUtil.hexStringToBytes(data));
            Log.d(TAG, "write resut =" + send);
            promise.resolve("success");
        } catch (Exception e) {
            promise.reject("ble disconnected");
        }
    }

    @Override
    @ReactMethod
    public void scanAndConnectMac(String mac, Promise promise) {
        // The promise is settled later by MyBleListner, not by this call.
        LeScanner.startScan(new LeScanListener(promise, mac, null));
    }

    @Override
    @ReactMethod
    public void scanAndConnectName(String name, Promise promise) {
        // The name is matched as a prefix of advertised names, so "HM" matches a device named
        // "HM-01".
        LeScanner.startScan(new LeScanListener(promise, null, name));
    }

    @Override
    @ReactMethod
    public void notify(String serviceId, String pentrateId, Promise promise) {
        if (currDevice == null) {
            promise.reject("failed", "no connecting device");
            return;
        }
        Log.d(TAG, "notify gatt by addr =" + currDevice.getAddress());
        // Notifications are enabled by address alone; the arguments passed in do not select the
        // characteristic here.
        mLeProxy.enableNotification(currDevice.getAddress());
        promise.resolve("notify success");
    }


    @Override
    @ReactMethod
    public void getCurDevice(Promise promise) {
        WritableMap map = Arguments.createMap();
        // With no connected device the promise resolves to an empty map.
        if (currDevice != null) {
            map.putString("bleName", currDevice.getName());
            map.putString("bleMac", currDevice.getAddress());
        }
        promise.resolve(map);
    }


    /**
     * One instance per scan; mac and name select the device to connect, and mPromise is handed on
     * to the connection listener.
     */
    class LeScanListener implements OnLeScanListener {

        private Promise mPromise;
        private String mac;
        private String name;

        LeScanListener(Promise promise, String mac, String name) {
            this.mPromise = promise;
            this.mac = mac;
            this.name = name;
        }

        @Override
        public void onLeScan(LeScanResult result) {
            BluetoothDevice device = result.getDevice();
            String bleName = device.getName();
            String bleMac = device.getAddress();

            // Every matching result calls connect again and replaces the LeProxy listener, since
            // scanning continues until services are discovered.
            if (mac != null && mac.equals(bleMac)) {
                mLeProxy.connect(mac, false);
                if (mPromise != null) {
                    Log.d(TAG, "onLeScan =" + bleName);
                    MyBleListner bleListner = new MyBleListner(mPromise, device);
                    mLeProxy.setBleListner(bleListner);
                }
            } else if (name != null && bleName != null && bleName.startsWith(name)) {
                mLeProxy.connect(bleMac, false);
                if (mPromise != null) {
                    MyBleListner bleListner = new MyBleListner(mPromise, device);
                    mLeProxy.setBleListner(bleListner);
                }
            }
            // Every result with both a name and an address is reported, matched or not.
            WritableMap map = Arguments.createMap();
            if (!TextUtils.isEmpty(bleName) && !TextUtils.isEmpty(bleMac)) {
                map.putString("message", "onScanDevice");
                map.putString("bleName", bleName);
                map.putString("bleMac", bleMac);
                UtilsModule.sendEvent(EVENT_BLE_NOTIFICATION, map);
            }
        }

        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanStop() {
            // onScanFinished is sent only when no device is connected.
            if (currDevice == null) {
                WritableMap map = Arguments.createMap();
                map.putString("message", "onScanFinished");
                UtilsModule.sendEvent(EVENT_BLE_NOTIFICATION, map);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
        }
    }

    /**
     * Tracks one connection attempt; mPromise is set to null after its first settlement so later
     * callbacks cannot resolve or reject it again.
     */
    public class MyBleListner implements LeProxy.BleListner {

        private Promise mPromise;
        private BluetoothDevice device;

        MyBleListner(Promise promise, BluetoothDevice device) {
            this.mPromise = promise;
            this.device = device;
        }

        @Override
        public void onConnected(String address) {
        }

        @Override
        public void onServicesDiscovered(String address) {
            // Only the first discovery for this attempt marks the device current and stops the
            // scan; later ones are ignored.
            if (mPromise != null) {
                Log.d(TAG, "onConnected =" + device.getName());
                currDevice = device;
                WritableMap map = Arguments.createMap();
                map.putString("message", "onConnected");
                map.putString("bleMac", device.getAddress());
                map.putString("bleName", device.getName());
                mPromise.resolve(map);
                mPromise = null;
                LeScanner.stopScan();
            }
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            WritableMap map = Arguments.createMap();
            map.putString("message", "onMessage");
            // Incoming bytes are sent to JavaScript as hex text with the spaces removed.
            map.putString("data", DataUtil.byteArrayToHex(data).replace(" ", ""));
            Log.d(TAG, "onMessage data=" + DataUtil.byteArrayToHex(data).replace(" ", ""));
            UtilsModule.sendEvent(EVENT_BLE_NOTIFICATION, map);
        }

        @Override
        public void onConnectTimeout(String address) {
            // currDevice is cleared even when this attempt's promise was already settled, so a
            // later failure also drops a working connection.
            currDevice = null;
            if (mPromise != null) {
                mPromise.reject("连接失败");
                mPromise = null;
            }
        }

        @Override
        public void onConnectionError(String address, int errorNumber, int status) {
            currDevice = null;
            if (mPromise != null) {
                mPromise.reject("连接失败");
                mPromise = null;
            }
        }

        @Override
        public void onDisconnected(String address) {
            currDevice = null;
            if (mPromise != null) {
                mPromise.reject("连接断开");
                mPromise = null;
            }
        }
    }

}
