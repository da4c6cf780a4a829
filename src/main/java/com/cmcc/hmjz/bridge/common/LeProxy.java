/*
 * Routes BLE calls from the app to the SDK's BleService and routes the service's callbacks back to
 * one listener. setBleService must come first: it unwraps the binder and registers the single
 * BleCallBack held here. That callback forwards each event to whatever BleListner is set at that
 * moment. The service and the listener are plain fields on one lazily created instance, so a later
 * call to either setter replaces the earlier value for every caller.
 */
package com.cmcc.hmjz.bridge.common;

import android.os.IBinder;
import android.util.Log;

import com.ble.ble.BleCallBack;
import com.ble.ble.BleService;

/**
 * The app's one way to the BLE SDK's BleService: BleModule hands it the bound binder and makes its
 * calls through it; the service's connection events and incoming data go to the one BleListner
 * set last. Until a service is set, calls do nothing and report false.
 */
public class LeProxy {
    private static final String TAG = "LeProxy";
    private static LeProxy mInstance;

    private BleService mBleService;
    private BleListner mBleListner;

    private LeProxy() {
    }

    /**
     * Synchronized so that two threads calling at first use cannot create two instances.
     */
    public static synchronized LeProxy getInstance() {
        if (mInstance == null) {
            mInstance = new LeProxy();
        }
        return mInstance;
    }

    public void setBleService(IBinder service) {
        Log.d(TAG, "setBleService " + service);
        // A binder of any other type, or null, clears the service, so later calls fall back to
        // doing nothing and returning false.
        mBleService = service instanceof BleService.LocalBinder ? ((BleService.LocalBinder) service).getService() : null;
        if (mBleService != null) {
            // The callback is a single final field, so setting the service again re-registers the
            // same forwarder.
            mBleService.setBleCallBack(mBleCallBack);
        }
    }

    public boolean connect(String address, boolean autoConnect) {
        return mBleService != null && mBleService.connect(address, autoConnect);
    }

    public void disconnect(String address) {
        if (mBleService != null) {
            mBleService.disconnect(address);
        }
    }

    public boolean send(String address, byte[] data) {
        return mBleService != null && mBleService.send(address, data);
    }

    public boolean enableNotification(String address) {
        return mBleService != null && mBleService.enableNotification(address);
    }

    public void setBleListner(BleListner bleListner) {
        mBleListner = bleListner;
    }

    /**
     * Each method reads mBleListner at call time. A listener set after connecting still receives
     * later events, and with none set the events are dropped, some after being logged.
     */
    private final BleCallBack mBleCallBack = new BleCallBack() {
        @Override
        public void onConnected(String address) {
            Log.d(TAG, "onConnected " + address);
            if (mBleListner != null) {
                mBleListner.onConnected(address);
            }
        }

        @Override
        public void onServicesDiscovered(String address) {
            if (mBleListner != null) {
                mBleListner.onServicesDiscovered(address);
            }
        }

        @Override
        public void onCharacteristicChanged(String address, byte[] data) {
            if (mBleListner != null) {
                // The address is not passed on; the listener's onCharacteristicChanged receives
                // only the bytes.
                mBleListner.onCharacteristicChanged(data);
            }
        }

        @Override
        public void onConnectTimeout(String address) {
            Log.d(TAG, "onConnectTimeout " + address);
            if (mBleListner != null) {
                mBleListner.onConnectTimeout(address);
            }
        }

        @Override
        public void onConnectionError(String address, int errorNumber, int status) {
            Log.d(TAG, "onConnectionError " + address + " " + errorNumber + " " + status);
            if (mBleListner != null) {
                mBleListner.onConnectionError(address, errorNumber, status);
            }
        }

        @Override
        public void onDisconnected(String address) {
            Log.d(TAG, "onDisconnected " + address);
            if (mBleListner != null) {
                mBleListner.onDisconnected(address);
            }
        }
    };

    public interface BleListner {
        void onConnected(String address);

        void onServicesDiscovered(String address);

        void onCharacteristicChanged(byte[] data);

        void onConnectTimeout(String address);

        void onConnectionError(String address, int errorNumber, int status);

        void onDisconnected(String address);
    }
}
