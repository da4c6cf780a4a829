package com.ixtero.easylink.localjni;

/**
 * Told each state report a device sends on the LAN.
 */
public interface StatusCallBack {
    /**
     * Gets each report as DevStateRaw, already parsed from the native library's JSON.
     */
    void statusCb(DevStateRaw devStateRaw);
}
