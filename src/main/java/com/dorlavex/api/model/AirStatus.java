/*
 * Holds one AirKey per segment, so each segment carries both its index and its value, plus the
 * string of the last key looked up. Every member starts null, and the setters store what they are
 * given without checks.
 */
package com.dorlavex.api.model;

import java.io.Serializable;

/**
 * An air conditioner's state, and the key last looked up for it.
 */
public class AirStatus implements Serializable {

    private static final long serialVersionUID = 1L;
    private AirKey power;
    private AirKey mode;
    private AirKey speed;
    /**
     * Keeping both parts serves stepping by index and display by value; for example, index 8 has
     * the value "24" in AirV3Constants.TEMP.
     */
    private AirKey temp;
    private AirKey windUp;
    private AirKey windLeft;
    private AirKey sleep;
    /**
     * Null until a lookup sets it, so a fresh status has no key string to send.
     */
    private String keyValue;

    public AirKey getPower() {
        return power;
    }

    public void setPower(AirKey power) {
        this.power = power;
    }

    public AirKey getMode() {
        return mode;
    }

    public void setMode(AirKey mode) {
        this.mode = mode;
    }

    public AirKey getSpeed() {
        return speed;
    }

    public void setSpeed(AirKey speed) {
        this.speed = speed;
    }

    public AirKey getTemp() {
        return temp;
    }

    public void setTemp(AirKey temp) {
        this.temp = temp;
    }

    public AirKey getWindUp() {
        return windUp;
    }

    public void setWindUp(AirKey windUp) {
        this.windUp = windUp;
    }

    public AirKey getWindLeft() {
        return windLeft;
    }

    public void setWindLeft(AirKey windLeft) {
        this.windLeft = windLeft;
    }

    public AirKey getSleep() {
        return sleep;
    }

    public void setSleep(AirKey sleep) {
        this.sleep = sleep;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
