package com.dorlavex.api.model.kyenum;

/**
 * Six independent key flags compared as a group; two instances are equal only when all six match.
 */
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
     * The argument is cast without a type check, so it must be an AirV3KeyMode; any other type
     * throws ClassCastException.
     */
    @Override
    public boolean equals(Object o) {
        AirV3KeyMode airV3KeyMode = (AirV3KeyMode) o;
        return airV3KeyMode.isMode == isMode && airV3KeyMode.isSpeed == isSpeed && airV3KeyMode.isTemp == isTemp && airV3KeyMode.isU == isU && airV3KeyMode.isL == isL && airV3KeyMode.isSleep == isSleep;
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
