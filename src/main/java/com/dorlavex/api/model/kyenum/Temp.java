/*
 * Defines fifteen constants whose keys are the strings "16" through "30". getData returns the
 * constant whose key equals the argument, or null if none does.
 */
package com.dorlavex.api.model.kyenum;

public enum Temp {
    T16("16"),
    T17("17"),
    T18("18"),
    T19("19"),
    T20("20"),
    T21("21"),
    T22("22"),
    T23("23"),
    T24("24"),
    T25("25"),
    T26("26"),
    T27("27"),
    T28("28"),
    T29("29"),
    T30("30");

    private String key;

    Temp(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static Temp getData(String key) {
        for(Temp status: values()) {
            // The comparison is exact string equality, so "31", "16.0" or " 16" all return null
            // rather than a nearby constant.
            if(status.getKey().equals(key)) {
                return status;
            }
        }
        return null;
    }
}
