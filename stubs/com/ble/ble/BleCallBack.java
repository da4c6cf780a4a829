// Stand-in for the BLE SDK com.ble (not served): see README. What BleService tells its user.
package com.ble.ble;

public interface BleCallBack {
    void onConnected(String address);

    void onServicesDiscovered(String address);

    void onCharacteristicChanged(String address, byte[] data);

    void onConnectTimeout(String address);

    /** errorNumber is the GATT status of the failed connection, status its connection state. */
    void onConnectionError(String address, int errorNumber, int status);

    void onDisconnected(String address);
}
