/*
 * Maps each fan speed to its key segment, in the same order as AirV3Constants.SPEED.
 */
package com.dorlavex.api.model.kyenum;

/**
 * Fan speeds; s0 is automatic.
 */
public enum Speed {
    AUTO("s0"),
    LOW("s1"),
    MIDDLE("s2"),
    HIGH("s3");

    private String key;

    Speed(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
