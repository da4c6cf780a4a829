package com.dorlavex.api.model;

/**
 * The values of each segment of an air conditioner key "mode_speed_temp_windu_windl_sleep", in the
 * order the remote steps through them. The first value is the state a new remote starts in; the
 * first power value is off.
 */
public class AirV3Constants {

    public static final String[] POWER = {"off", "on"};

    /**
     * Air stores positions in these arrays, so reordering or inserting values changes what saved
     * states mean.
     */
    public static final String[] MODE = {"h", "r", "a", "d", "w"};

    public static final String[] SPEED = {"s0", "s1", "s2", "s3"};

    /**
     * Fifteen values, so temperature indexes run from 0 to 14.
     */
    public static final String[] TEMP = {"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
            "28", "29", "30"};

    public static final String[] WINDU = {"u0", "u1"};

    public static final String[] WINDL = {"l0", "l1"};

    public static final String[] SLEEP = {"p0", "p1"};
}
