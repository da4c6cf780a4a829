// Stand-in for the BLE SDK com.ble (not served): see README.
package com.ble.ble.scan;

public interface OnLeScanListener {
    void onScanStart();

    void onLeScan(LeScanResult result);

    void onScanStop();

    void onScanFailed(int errorCode);
}
