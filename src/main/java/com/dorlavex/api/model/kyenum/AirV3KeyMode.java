/*
 * Holds six independent boolean flags in a mutable value object. Equality and hash both use all
 * six flags, so two instances are equal exactly when every flag matches. The constructor sets all
 * six at once, and each flag also has its own getter and setter.
 */
package com.dorlavex.api.model.kyenum;

import java.util.Arrays;

public class AirV3KeyMode {

    private boolean isMode;
    private boolean isSpeed;
    private boolean isTemp;
    private boolean isU;
    private boolean isL;
    private boolean isSleep;

    public AirV3KeyMode(boolean isMode, boolean isSpeed, boolean isTemp, boolean isU, boolean isL, boolean isSleep) {
        this.isMode = isMode;
        this.isSpeed = isSpeed;
        this.isTemp = isTemp;
        this.isU = isU;
        this.isL = isL;
        this.isSleep = isSleep;
    }

    /**
     * Null or any other type is not equal.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test also accepts subclasses, which are then compared on these six flags
        // only.
        if (!(o instanceof AirV3KeyMode)) {
            return false;
        }
        AirV3KeyMode airV3KeyMode = (AirV3KeyMode) o;
        return airV3KeyMode.isMode == isMode && airV3KeyMode.isSpeed == isSpeed && airV3KeyMode.isTemp == isTemp && airV3KeyMode.isU == isU && airV3KeyMode.isL == isL && airV3KeyMode.isSleep == isSleep;
    }

    @Override
    public int hashCode() {
        // Hashes the flags in the same order that equals compares them, so equal objects get equal
        // hashes. Because the setters change these fields, an instance changed while it sits in a
        // HashSet or serves as a HashMap key is no longer found there.
        return Arrays.hashCode(new boolean[]{isMode, isSpeed, isTemp, isU, isL, isSleep});
    }

    public boolean isMode() {
        return isMode;
    }

    public void setMode(boolean mode) {
        isMode = mode;
    }

    public boolean isSpeed() {
        return isSpeed;
    }

    public void setSpeed(boolean speed) {
        isSpeed = speed;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean temp) {
        isTemp = temp;
    }

    public boolean isU() {
        return isU;
    }

    public void setU(boolean u) {
        isU = u;
    }

    public boolean isL() {
        return isL;
    }

    public void setL(boolean l) {
        isL = l;
    }

    public boolean isSleep() {
        return isSleep;
    }

    public void setSleep(boolean sleep) {
        isSleep = sleep;
    }
}
