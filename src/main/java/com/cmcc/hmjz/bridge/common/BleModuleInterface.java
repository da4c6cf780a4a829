/*
 * Lists the Bluetooth LE operations the React Native module offers; results are returned through
 * Promise arguments or sent as events.
 */
package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.Promise;

public interface BleModuleInterface {

    void initBluetoothTool();

    void enable();

    void scan();

    void cancelScan();

    /**
     * 断开连接
     */
    void disconnect(Promise promise);

    void write(String command, String serviceId, String pentrateId, Promise promise);

    void scanAndConnectMac(String mac, Promise promise);

    void scanAndConnectName(String name, Promise promise);

    void notify(String serviceId, String pentrateId, Promise promise);

    void getCurDevice(Promise promise);
}
