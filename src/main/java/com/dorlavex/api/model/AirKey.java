package com.dorlavex.api.model;

import java.io.Serializable;

/**
 * One segment of the state: its index in the segment's values and the value.
 */
public class AirKey implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Position in the segment's AirV3Constants array; for speed, index 2 goes with value "s2".
     */
    private int index;
    private String value;

    public AirKey(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
