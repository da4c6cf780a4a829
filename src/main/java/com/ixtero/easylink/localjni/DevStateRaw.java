package com.ixtero.easylink.localjni;

/**
 * A device's state report as the native library hands it over (JSON): the device and its data.
 */
public class DevStateRaw {
    /**
     * Public fields without setters; fastjson fills them from the keys of statusCb's JSON.
     */
    public String DID;
    public String Data;
}
