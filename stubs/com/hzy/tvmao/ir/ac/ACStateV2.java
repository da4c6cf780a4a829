// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): see README.
package com.hzy.tvmao.ir.ac;

public class ACStateV2 {
    /** What the up-down wind direction of an air conditioner can do. */
    public enum UDWindDirectType {
        UDDIRECT_ONLY_SWING, UDDIRECT_ONLY_FIX, UDDIRECT_FULL
    }

    /** The two direction keys: swing on/off, and step the fixed direction. */
    public enum UDWindDirectKey {
        UDDIRECT_KEY_SWING, UDDIRECT_KEY_FIX
    }
}
