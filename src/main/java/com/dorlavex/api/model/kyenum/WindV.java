/*
 * Maps the keys "u1" and "u0" to ON and OFF. getData returns the matching constant, or null for
 * any other string.
 */
package com.dorlavex.api.model.kyenum;

public enum WindV {
    ON("u1"),
    OFF("u0");

    private String key;

    WindV(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static  WindV getData(String key) {
        for (WindV status : values()) {
            // Case-sensitive exact match: "U1" or null yields null.
            if (status.getKey().equals(key)) {
                return status;
            }
        }
        return null;
    }
}
