// Stand-in for the JNI entry of easylink's native LAN library (not in the project): see README.
// Its methods are native; under Robolectric, instrumentedPackages makes them return 0 and
// ShadowHiConnect plays the LAN.
package com.ixtero.easylink.localjni;

public class HiConnect {
    static {
        System.loadLibrary("hiconnect");
    }

    /** Starts the LAN protocol; the library reports devices and states to callBack. 0 on success. */
    public static native int start(String CloudPass, JniCallBack callBack);

    public static native int finish();
}
