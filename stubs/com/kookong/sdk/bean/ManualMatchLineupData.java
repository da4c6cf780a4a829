// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
// An operator's channel lineup in an area: result code 0 with the channels, else the reason.
package com.kookong.sdk.bean;

import java.util.List;

public class ManualMatchLineupData {
    private int resultCode;
    private String result;
    private List<Channel> list;

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }

    public List<Channel> getList() {
        return list;
    }
}
