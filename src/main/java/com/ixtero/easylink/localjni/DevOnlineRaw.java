package com.ixtero.easylink.localjni;

/**
 * A device's online change, as logged: local is true when the LAN reported it.
 */
public class DevOnlineRaw {
    public String DID;
    public boolean onLine;
    public boolean local;

    /**
     * Keeps the given values as they are; DID is not checked for null.
     */
    public DevOnlineRaw(String DID, boolean onLine, boolean local) {
        this.DID = DID;
        this.onLine = onLine;
        this.local = local;
    }
}
