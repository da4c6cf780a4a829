// Stand-in for the BLE SDK com.ble (not served): see README. Hex text of bytes, as the SDK logs them.
package com.ble.api;

public class DataUtil {
    /** Upper-case hex, one pair per byte, separated by spaces: {0x0A, 0x1B} gives "0A 1B". */
    public static String byteArrayToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
