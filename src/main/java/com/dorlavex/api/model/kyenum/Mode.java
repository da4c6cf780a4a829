/*
 * Maps five single-letter string keys to constants. getData scans values() in declaration order
 * and returns the first constant whose key matches, or null.
 */
package com.dorlavex.api.model.kyenum;

public enum Mode {
    HOT("h"),
    COOL("r"),
    AUTO("a"),
    DEHUMIDIFIER("d"),
    WIND("w");

    private String key;

    Mode(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static Mode getData(String key) {
        for(Mode status:values()) {
            // The stored key's equals is called, so a null or unknown argument, such as "x",
            // matches nothing and yields null.
            if(status.getKey().equals(key)) {
                return status;
            }
        }
        return null;
    }
}
