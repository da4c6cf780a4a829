// Stand-in for Espressif's EspTouch SDK (com.espressif.iot.esptouch), not served in the form the app
// calls: see README.
package com.espressif.iot.esptouch.util;

import java.nio.charset.Charset;

public class ByteUtil {
    public static byte[] getBytesByString(String string) {
        return string.getBytes(Charset.forName("UTF-8"));
    }
}
