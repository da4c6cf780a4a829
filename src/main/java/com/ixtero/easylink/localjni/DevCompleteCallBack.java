package com.ixtero.easylink.localjni;

/**
 * A DevCallBack that also gets the device's WiFiInfo.
 */
public interface DevCompleteCallBack extends DevCallBack {
    /**
     * JniCallBack passes HisConnectManager.update no WiFiInfo for a device that left.
     */
    void devComCb(String DID, boolean onLine, WiFiInfo wiFi);
}
