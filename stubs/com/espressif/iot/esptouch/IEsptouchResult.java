// Stand-in for Espressif's EspTouch SDK (com.espressif.iot.esptouch), not served in the form the app
// calls: see README.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * What one provisioning reports: a device that answered (its BSSID and address), or no device.
 */
public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
