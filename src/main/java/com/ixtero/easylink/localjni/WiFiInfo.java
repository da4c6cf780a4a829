package com.ixtero.easylink.localjni;

/**
 * A device the LAN protocol found: its DID, barcode, IP address, type (254: a gateway) and
 * sub-type.
 */
public class WiFiInfo {
    public String DID;
    public String Barcode;
    public String ip;
    public int HType;
    public int HSubType;

    /**
     * Barcode and ip are left null here; JniCallBack sets them right after.
     */
    public WiFiInfo(String DID, int HType, int HSubType) {
        this.DID = DID;
        this.HType = HType;
        this.HSubType = HSubType;
    }
}
