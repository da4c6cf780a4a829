/*
 * Declares the start/stop search and device-list calls a React Native module exposes, with list
 * results returned through a Promise.
 */
package com.cmcc.hmjz.bridge.hisense;

import com.facebook.react.bridge.Promise;

public interface HisenseIot {
    /**
     * 启动海信iot
     */
    public void startSearch();

    /**
     * 停止海信iot
     */
    public void stopSearch();

    /**
     * 获取海信设备列表
     */
    public void getDeviceList(Promise promise);

    /**
     * 获取需要激活的海信设备列表
     */
    public void getNeedBandDevices(Promise promise);
}
