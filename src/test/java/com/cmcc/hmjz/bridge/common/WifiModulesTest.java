/*
 * Exercises the WifiAndroid module, SNEspTouchTool and NSTuyaSDK through their JS-facing methods,
 * with Robolectric's Wi-Fi and location shadows supplying the device state. connectTo and network
 * build the current connection and scan results the module reads. call runs a promise job and
 * reads its value at once, so it only suits jobs that settle before returning. The tests pin how
 * scan results are marked secured, connected or 5 GHz, how networks are saved and re-enabled, and
 * how an EspTouch search ends when a device answers on UDP or the task is cancelled.
 */
package com.cmcc.hmjz.bridge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.cmcc.hmjz.JsSide;
import com.cmcc.hmjz.JsSide.RecordingPromise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * Wi-Fi jobs (WifiAndroid) against the Wi-Fi state set through Robolectric's shadows, and the
 * provisioning jobs (SNEspTouchTool, NSTuyaSDK).
 */
@RunWith(RobolectricTestRunner.class)
public class WifiModulesTest {
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;
    private WifiModule module;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        module = JsSide.module("WifiAndroid");
    }

    /**
     * Reads promise.value right after the job returns, with no looper idling; a job that settles
     * later gives null.
     */
    private static Object call(java.util.function.Consumer<RecordingPromise> job) {
        RecordingPromise promise = new RecordingPromise();
        job.accept(promise);
        return promise.value;
    }

    private void connectTo(String ssid, String bssid, int frequency, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setFrequency(frequency);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        wifi.setConnectionInfo(info);
    }

    private static ScanResult network(String ssid, String bssid, String capabilities, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = frequency;
        // Every result gets the same level of -50, from which the first test expects signallevel
        // 3.
        result.level = -50;
        return result;
    }

    @Test
    public void wifiJobsReportTheShadowState() throws Exception {
        // Wi-Fi starts off so the effect of openWifi shows; it is left on for the rest of the
        // test.
        wifiManager.setWifiEnabled(false);
        module.openWifi();
        assertTrue(wifiManager.isWifiEnabled());
        module.closeWifi();
        assertFalse(wifiManager.isWifiEnabled());
        module.openWifi();

        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"home\"";
        // The saved SSID is quoted, as the platform stores it; homeId ties the connection below to
        // this saved entry.
        int homeId = wifiManager.addNetwork(saved);
        wifiManager.enableNetwork(homeId, true);
        connectTo("home", "aa:bb:cc:dd:ee:01", 5180, homeId);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, isWifiEnable reports result false even though Wi-Fi is on and
        // connected, and isLocalServerEnable is false too; turning location back on flips both.
        shadowOf(location).setLocationEnabled(false);
        ReadableMap state = (ReadableMap) call(module::isWifiEnable);
        assertFalse(state.getBoolean("result"));
        assertFalse(state.getBoolean("gps"));
        assertEquals(false, call(module::isLocalServerEnable));
        shadowOf(location).setLocationEnabled(true);
        state = (ReadableMap) call(module::isWifiEnable);
        assertTrue(state.getBoolean("result"));
        assertTrue(state.getBoolean("gps"));
        // A connection at 5180 MHz counts as 5 GHz.
        assertTrue(state.getBoolean("is5g"));
        assertEquals(true, call(module::isLocalServerEnable));

        wifi.setScanResults(Arrays.asList(network("home", "aa:bb:cc:dd:ee:01", "[ESS]", 5180),
                network("office", "aa:bb:cc:dd:ee:02", "[WPA2-PSK-CCMP][ESS]", 2437)));
        // Results come back in scan order, one map per network.
        ReadableArray list = (ReadableArray) call(module::getScanResultList);
        assertEquals(2, list.size());
        ReadableMap home = list.getMap(0);
        ReadableMap office = list.getMap(1);
        assertEquals("home", home.getString("ssid"));
        assertEquals("aa:bb:cc:dd:ee:01", home.getString("bssid"));
        // A network with only [ESS] has no password, a WPA2 tag marks haspass, and home is marked
        // connected as the current network.
        assertFalse(home.getBoolean("haspass"));
        assertTrue(home.getBoolean("connected"));
        assertTrue(home.getBoolean("is5G"));
        assertEquals(3, home.getInt("signallevel"));
        assertEquals("office", office.getString("ssid"));
        assertTrue(office.getBoolean("haspass"));
        assertFalse(office.getBoolean("connected"));
        assertFalse(office.getBoolean("is5G"));

        assertEquals("home", call(module::getCurSsid));
        assertEquals("192.168.1.23", call(module::getCurrentIpAddress));
        // The DhcpInfo ints hold an address with its first octet in the lowest byte: 0x0104A8C0
        // read from the low end is C0, A8, 04, 01, the address in the comment.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0104A8C0;       // 192.168.4.1
        dhcp.serverAddress = 0x012BA8C0; // 192.168.43.1
        wifi.setDhcpInfo(dhcp);
        // getIpAddressOfHotspot reports the gateway and getHotspotLocalIpAddress the DHCP server
        // address.
        assertEquals("192.168.4.1", call(module::getIpAddressOfHotspot));
        assertEquals("192.168.43.1", call(module::getHotspotLocalIpAddress));

        // Android 10 and up: JS joins through the system's settings.
        assertEquals(2, call(p -> module.addNetwork("office", "secret", 3, p)));
        // WIFICIPHER_WPA_KEY is exported to JS as 3, the type value passed to addNetwork above.
        assertEquals(3, module.getConstants().get(WifiModule.WIFICIPHER_WPA_KEY));

        assertEquals(true, call(module::disconnectCurrentNetwork));
        // Disconnecting also leaves the saved network homeId disabled in the shadow.
        assertFalse(wifi.isNetworkEnabled(homeId));

        // The settings intent is read from the application's queue of started activities.
        call(module::jumpToWifiSettings);
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void scanListMarksOpenNetworksAndTheFiveGigahertzBand() throws Exception {
        // A null BSSID, networkId -1 and 2412 MHz leave every scan entry unconnected and the
        // connection not 5 GHz.
        connectTo("x", null, 2412, -1);
        wifi.setScanResults(Arrays.asList(network("wps", "b1", "[WPS][ESS]", 5899),
                network("wep", "b2", "[WEP][ESS]", 5900), network("odd", "b3", null, 4900)));
        ReadableArray list = (ReadableArray) call(module::getScanResultList);
        assertFalse(list.getMap(0).getBoolean("haspass"));
        assertTrue(list.getMap(0).getBoolean("is5G"));
        assertTrue(list.getMap(1).getBoolean("haspass"));
        assertFalse(list.getMap(1).getBoolean("is5G"));
        assertTrue(list.getMap(2).getBoolean("haspass"));
        assertFalse(list.getMap(2).getBoolean("is5G"));
        assertFalse(list.getMap(0).getBoolean("connected"));
        assertFalse(((ReadableMap) call(module::isWifiEnable)).getBoolean("is5g"));
    }

    @Test
    public void addBssidNetworkSavesOnceThenReconnects() {
        // No cam network is saved yet, so one is added with quoted SSID and password, the given
        // BSSID and WPA-PSK for type 3, then enabled.
        assertEquals(true, call(p -> module.addBssidNetwork("cam", "secret", "11:22:33:44:55:66", 3, p)));
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        assertEquals(1, configs.size());
        WifiConfiguration cam = configs.get(0);
        assertEquals("\"cam\"", cam.SSID);
        assertEquals("11:22:33:44:55:66", cam.BSSID);
        assertEquals("\"secret\"", cam.preSharedKey);
        assertTrue(cam.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(cam.networkId, (int) wifi.getLastEnabledNetwork().first);

        // Re-enabled with disableOthers false, so the next check shows the module itself enabled
        // it again with true.
        wifiManager.enableNetwork(cam.networkId, false);
        // Same SSID again: the existing entry is reused, no second one is saved, and the network
        // is enabled again.
        assertEquals(true, call(p -> module.addBssidNetwork("cam", "other", "11:22:33:44:55:77", 1, p)));
        assertEquals(1, wifiManager.getConfiguredNetworks().size());
        assertTrue(wifi.getLastEnabledNetwork().second);

        // An empty password with type 1 saves an open network using KeyMgmt.NONE, as the second
        // entry.
        assertEquals(true, call(p -> module.addBssidNetwork("open", "", "11:22:33:44:55:88", 1, p)));
        assertTrue(wifiManager.getConfiguredNetworks().get(1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // When the platform refuses to add the network, the promise resolves false instead of
        // rejecting.
        wifi.setAddNetworkFailure();
        assertEquals(false, call(p -> module.addBssidNetwork("lost", "pw", "11:22:33:44:55:99", 3, p)));
    }

    @Test
    public void espTouchReportsTheDeviceThatAnswers() throws Exception {
        SNEspTouchTool esp = JsSide.module("SNEspTouchTool");
        // "invalid" with no access point connected: nothing to provision
        assertEquals("-1", JsSide.call(p -> esp.findDeviceWithSSID("home", "secret", "invalid", p)).code);
        RecordingPromise cancelled = new RecordingPromise();
        esp.findDeviceWithSSID("home", "secret", "aa:bb:cc:dd:ee:01", cancelled);
        // cancelTask ends this first search; its promise is checked only at the end, where it is
        // rejected with -1.
        esp.cancelTask();

        // "invalid": the BSSID of the current connection is used.
        connectTo("home", "aa:bb:cc:dd:ee:01", 2412, 1);
        RecordingPromise found = new RecordingPromise();
        esp.findDeviceWithSSID("home", "secret", "invalid", found);
        // Reply packet from a device; the assertions below read the BSSID and IP the module took
        // from it.
        byte[] answer = {(byte) (4 + 6 + 9), 0x18, (byte) 0xfe, 0x34, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 192, (byte) 168, 4, 20};
        try (DatagramSocket device = new DatagramSocket()) {
            // The packet is resent to loopback port 18266 on each idle round until the promise
            // settles, so it does not matter when the module starts listening.
            JsSide.idleUntil(() -> {
                try {
                    device.send(new DatagramPacket(answer, answer.length, InetAddress.getLoopbackAddress(), 18266));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return found.settled;
            });
        }
        ReadableMap device = (ReadableMap) found.value;
        // The BSSID comes back as lowercase hex without separators.
        assertEquals("18fe34a1b2c3", device.getString("bssid"));
        assertEquals("192.168.4.20", device.getString("ip"));
        assertEquals("-1", cancelled.await().code);

        // The Tuya calls give nothing to check; the test only requires that starting both modes
        // and stopping runs without throwing.
        TuyaModule tuya = JsSide.module("NSTuyaSDK");
        tuya.startEZConfigWiFi("home", "secret", "token1");
        tuya.startAPConfigWiFi("home", "secret", "token1");
        tuya.stopConfig();
    }
}
