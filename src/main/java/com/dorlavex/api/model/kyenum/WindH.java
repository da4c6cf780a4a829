/*
 * Maps the keys "l1" and "l0" to ON and OFF. getData returns the matching constant, or null for
 * any other string.
 */
package com.dorlavex.api.model.kyenum;

public enum WindH {
    ON("l1"),
    OFF("l0");

    private String key;

    WindH(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static  WindH getData(String key) {
        for (WindH status : values()) {
            // Case-sensitive exact match: "L1" or null yields null.
            if (status.getKey().equals(key)) {
                return status;
            }
        }
        return null;
    }
}
