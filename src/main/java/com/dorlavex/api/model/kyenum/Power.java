/*
 * Maps the keys "on" and "off" to two constants. getData returns the constant with an exactly
 * matching key, or null.
 */
package com.dorlavex.api.model.kyenum;

public enum Power {

    ON("on"),
    OFF("off");

    private String key;

    Power(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static Power getData(String key) {
        for(Power status:values()) {
            // Matching is case-sensitive, so "ON" or a null argument returns null.
            if(status.getKey().equals(key)) {
                return status;
            }
        }
        return null;
    }


}
