// Stand-in for Espressif's EspTouch SDK (com.espressif.iot.esptouch), not served in the form the app
// calls: see README.
package com.espressif.iot.esptouch.util;

public class EspNetUtil {
    /** "18:fe:34:a1:b2:c3" as its 6 bytes. */
    public static byte[] parseBssid2bytes(String bssid) {
        String[] parts = bssid.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
