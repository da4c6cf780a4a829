// Stand-in for the BLE SDK com.ble (not served): see README. One BLE scan at a time over Android's
// BluetoothLeScanner; a scan ends after SCAN_PERIOD or at stopScan, and its listener is told once.
package com.ble.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

public class LeScanner {
    public static final long SCAN_PERIOD = 10000;

    private static OnLeScanListener sListener;
    private static ScanCallback sCallback;
    private static Handler sHandler;

    private static final Runnable STOP = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /** Stops a running scan first; with Bluetooth off the listener gets onScanFailed. */
    public static synchronized void startScan(final OnLeScanListener listener) {
        stopScan();
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            listener.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        sListener = listener;
        sCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (sCallback == this) {
                    listener.onLeScan(new LeScanResult(result.getDevice()));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (sCallback == this) {
                    sHandler.removeCallbacks(STOP);
                    sListener = null;
                    sCallback = null;
                    listener.onScanFailed(errorCode);
                }
            }
        };
        sHandler = new Handler(Looper.getMainLooper());
        sHandler.postDelayed(STOP, SCAN_PERIOD);
        listener.onScanStart();
        scanner.startScan(sCallback);
    }

    public static synchronized void stopScan() {
        if (sListener == null) {
            return;
        }
        OnLeScanListener listener = sListener;
        ScanCallback callback = sCallback;
        sListener = null;
        sCallback = null;
        sHandler.removeCallbacks(STOP);
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
        listener.onScanStop();
    }

    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }
}
