// Stand-in for the Tuya smart SDK's device provisioning (com.tuya.smart.config), not served: see
// README. A plain device SDK: no device is here, so a configuration only runs until it is stopped.
package com.tuya.smart.config;

public class TuyaConfig {
    private static final TuyaEZConfig EZ_CONFIG = new TuyaEZConfig();
    private static final TuyaAPConfig AP_CONFIG = new TuyaAPConfig();

    /** Provisioning by the phone's broadcast (EZ mode). */
    public static TuyaEZConfig getEZInstance() {
        return EZ_CONFIG;
    }

    /** Provisioning through the device's own hotspot (AP mode). */
    public static TuyaAPConfig getAPInstance() {
        return AP_CONFIG;
    }
}
