/*
 * Starts access-point Wi-Fi provisioning with an SSID, a password and an optional host name, and
 * reports the outcome through a listener.
 */
package net.dortatra.app.sdk.wificonfig;

public interface IApConfig {
    void startAPConfig(String ssid, String wifiPassword, String hostName, IApConfigResultListener listener);

    void startAPConfig(String ssid, String wifiPassword, IApConfigResultListener listener);
}
