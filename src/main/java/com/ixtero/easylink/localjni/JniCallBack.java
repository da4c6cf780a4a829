package com.ixtero.easylink.localjni;

import com.alibaba.fastjson.JSON;

/**
 * What the native library calls from its own thread: devices it found or lost on the LAN, and the
 * state reports they send. Both are handed on to HisConnectManager.
 */
public class JniCallBack {

    /**
     * state 0 or 1: the device answered (with its data); 2: it left the LAN (no data is kept).
     */
    public void devCb(String DID, int state, String Barcode, String ip, int HType, int HSubType) {
        WiFiInfo wiFi = null;
        // Every state other than 2 counts as an answer, so a value outside 0 to 2 also builds a
        // WiFiInfo.
        if (state != 2) {
            wiFi = new WiFiInfo(DID, HType, HSubType);
            wiFi.Barcode = Barcode;
            wiFi.ip = ip;
        }
        HisConnectManager.update(DID, state, wiFi);
    }

    public void statusCb(String json) {
        // Parsed on the native library's thread; malformed JSON throws there, before any listener
        // hears of it.
        HisConnectManager.statusCb(JSON.parseObject(json, DevStateRaw.class));
    }
}
