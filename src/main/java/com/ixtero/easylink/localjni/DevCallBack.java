package com.ixtero.easylink.localjni;

/**
 * Told when a device comes online on the LAN or leaves it (see HisConnectManager.update).
 */
public interface DevCallBack {
    /**
     * DID names the device; onLine tells whether it came or left.
     */
    void devCb(String DID, boolean onLine);
}
