// Stand-in for the BLE SDK com.ble (not served): see README. One advertisement a scan received.
package com.ble.ble.scan;

import android.bluetooth.BluetoothDevice;

public class LeScanResult {
    private final BluetoothDevice device;

    public LeScanResult(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
