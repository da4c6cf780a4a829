/*
 * Serializable holder of seven int fields, one per segment, set and read through plain accessors
 * with no range checks.
 */
package com.dorlavex.api.model;

import java.io.Serializable;

/**
 * A saved air conditioner state: the index of each segment's value (see AirV3Constants).
 */
public class Air implements Serializable {

    /**
     * Fixed, so a saved state still deserializes after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Index 0 is off, because the first power value is off.
     */
    private int airSwitch;
    private int currMode;
    private int speed;
    private int windu;
    private int windl;
    /**
     * An index, not degrees: with AirV3Constants.TEMP, index 0 is "16" and index 14 is "30".
     */
    private int temp;
    private int sleep;

    public int getAirSwitch() {
        return airSwitch;
    }

    public void setAirSwitch(int airSwitch) {
        this.airSwitch = airSwitch;
    }

    public int getCurrMode() {
        return currMode;
    }

    public void setCurrMode(int currMode) {
        this.currMode = currMode;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getWindu() {
        return windu;
    }

    public void setWindu(int windu) {
        this.windu = windu;
    }

    public int getWindl() {
        return windl;
    }

    public void setWindl(int windl) {
        this.windl = windl;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }
}
