// Stand-in for the Kookong IR SDK (com.kookong, not served): see README.
package com.kookong.sdk.bean;

public class Channel {
    private int cid;
    private String name;
    private String logo;
    private int num;
    private int hd;
    private int category;
    private int fee;
    private int type;
    private String ctryId;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public int getNum() {
        return num;
    }

    public int getHd() {
        return hd;
    }

    public int getCategory() {
        return category;
    }

    public int getFee() {
        return fee;
    }

    public int getType() {
        return type;
    }

    public String getCtryId() {
        return ctryId;
    }
}
