/*
 * Lists the Wi-Fi operations that WifiModule exposes to JavaScript. Each query and connect method
 * delivers its result through the Promise argument instead of a return value, while openWifi and
 * closeWifi take no promise.
 */
package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.Promise;

public interface WifiModuleInterface {
    void openWifi();

    void closeWifi();

    void isWifiEnable(Promise promise);

    void isLocalServerEnable(Promise promise);

    /**
     * 获取局域网wifi列表
     */
    void getScanResultList(Promise promise);


    /**
     * 添加Wifi热点连接
     */
    void addNetwork(String ssid, String password, int type, Promise promise);

    /**
     * Same as addNetwork, but also passes a BSSID for a newly created configuration.
     */
    void addBssidNetwork(String ssid,String password, String bssid, int type, Promise promise);

    /**
     * 关闭连接
     */
    void disconnectCurrentNetwork(Promise promise);

    /**
     * 查询当前连接的SSID
     */
    void getCurSsid(Promise promise);

    /**
     * 获取当前连接的IP地址
     */
    void getCurrentIpAddress(Promise promise) ;

    /**
     * 获取当前热点下连接的ipAddress
     */
    void getIpAddressOfHotspot(Promise promise);

    void getHotspotLocalIpAddress(Promise promise);

    /**
     * 跳转系统WiFi设置页面
     */
    void jumpToWifiSettings(Promise promise);
}
