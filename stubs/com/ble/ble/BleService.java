// Stand-in for the BLE SDK com.ble (not served): see README. The SDK's bound service: connects to
// devices by address over Android's GATT API, writes to the SDK's transparent-transmission
// characteristic, turns on notifications of its notify characteristic, and tells one BleCallBack.
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleService extends Service {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final long CONNECT_TIMEOUT = 10000;

    private final IBinder mBinder = new LocalBinder();
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BleCallBack mCallBack;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setBleCallBack(BleCallBack callBack) {
        mCallBack = callBack;
    }

    /** Starts a connection (true), or keeps the one already made to this address. */
    public boolean connect(final String address, boolean autoConnect) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        if (mGatts.containsKey(address)) {
            return true;
        }
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                close(address);
                if (mCallBack != null) {
                    mCallBack.onConnectTimeout(address);
                }
            }
        }, address, SystemClock.uptimeMillis() + CONNECT_TIMEOUT);
        BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(this, autoConnect, mGattCallback);
        if (gatt == null) {
            mHandler.removeCallbacksAndMessages(address);
            return false;
        }
        mGatts.put(address, gatt);
        return true;
    }

    public void disconnect(String address) {
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public boolean send(String address, byte[] data) {
        BluetoothGattCharacteristic c = characteristic(address, UUID_WRITE);
        if (c == null || data == null) {
            return false;
        }
        c.setValue(data);
        return mGatts.get(address).writeCharacteristic(c);
    }

    public boolean enableNotification(String address) {
        BluetoothGattCharacteristic c = characteristic(address, UUID_NOTIFY);
        if (c == null || !mGatts.get(address).setCharacteristicNotification(c, true)) {
            return false;
        }
        BluetoothGattDescriptor d = c.getDescriptor(UUID_CLIENT_CONFIG);
        if (d == null) {
            return true;
        }
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mGatts.get(address).writeDescriptor(d);
    }

    private BluetoothGattCharacteristic characteristic(String address, UUID uuid) {
        BluetoothGatt gatt = mGatts.get(address);
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void close(String address) {
        mHandler.removeCallbacksAndMessages(address);
        BluetoothGatt gatt = mGatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                close(address);
                if (mCallBack != null) {
                    mCallBack.onConnectionError(address, status, newState);
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.removeCallbacksAndMessages(address);
                mGatts.put(address, gatt);
                if (mCallBack != null) {
                    mCallBack.onConnected(address);
                }
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close(address);
                if (mCallBack != null) {
                    mCallBack.onDisconnected(address);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && mCallBack != null) {
                mCallBack.onServicesDiscovered(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (mCallBack != null) {
                mCallBack.onCharacteristicChanged(gatt.getDevice().getAddress(), value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // before Android 13 the value comes only on the characteristic
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    };
}
