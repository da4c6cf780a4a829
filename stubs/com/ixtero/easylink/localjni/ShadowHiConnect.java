// Stand-in for easylink's native LAN library (not in the project): see README. A Robolectric
// shadow of HiConnect that plays the LAN: a run hands it the devices on the LAN; between start and
// finish a discovery round every ROUND_MS reports each of them through the JniCallBack from the
// library's own thread, as the devices answer the library's search.
package com.ixtero.easylink.localjni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(HiConnect.class)
public class ShadowHiConnect {
    public static final long ROUND_MS = 200;
    /** A device already running this protocol: start fails with this code. */
    public static final int ERR_STARTED = -1;

    private static final List<WiFiInfo> sLan = new CopyOnWriteArrayList<>();
    private static Thread sDiscovery;

    /** Puts a device on the LAN. */
    public static void putDevice(String DID, String Barcode, String ip, int HType, int HSubType) {
        WiFiInfo device = new WiFiInfo(DID, HType, HSubType);
        device.Barcode = Barcode;
        device.ip = ip;
        sLan.add(device);
    }

    public static synchronized boolean isStarted() {
        return sDiscovery != null;
    }

    @Implementation
    protected static synchronized int start(String CloudPass, final JniCallBack callBack) {
        if (sDiscovery != null) {
            return ERR_STARTED;
        }
        sDiscovery = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        for (WiFiInfo d : sLan) {
                            callBack.devCb(d.DID, 0, d.Barcode, d.ip, d.HType, d.HSubType);
                        }
                        Thread.sleep(ROUND_MS);
                    }
                } catch (InterruptedException e) {
                    // finish
                }
            }
        }, "HiConnect");
        sDiscovery.start();
        return 0;
    }

    @Implementation
    protected static synchronized int finish() {
        if (sDiscovery != null) {
            sDiscovery.interrupt();
            try {
                sDiscovery.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sDiscovery = null;
        }
        return 0;
    }

    @Resetter
    public static void reset() {
        finish();
        sLan.clear();
    }
}
