package com.cmcc.hmjz.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi control and queries over Android's WifiManager. It also keeps the Wi-Fi network that
 * ConnectivityManager reports in mNetWork, so that the LAN sockets can be bound to Wi-Fi.
 */
public class WifiMgr {
    private static final String TAG = "WifiMgr";

    /**
     * Cipher types of createWifiCfg, the same codes WifiModule gives JS.
     */
    public static final int WIFICIPHER_NOPASS = 1;
    public static final int WIFICIPHER_WEP = 2;
    public static final int WIFICIPHER_WPA = 3;

    private static WifiMgr mInstance;

    private Context mContext;
    private WifiManager mWifiManager;

    /**
     * The Wi-Fi network while one is up, else null.
     */
    public volatile Network mNetWork = null;

    private WifiMgr(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // The callback is registered once for each instance built.
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            manager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Logger.i(TAG, "wifi network available: " + network);
                    // The newest Wi-Fi network wins. onLost clears the field only for the network
                    // it holds, so losing an older one keeps the newer.
                    mNetWork = network;
                }

                @Override
                public void onLost(Network network) {
                    Logger.i(TAG, "wifi network lost: " + network);
                    if (network.equals(mNetWork)) {
                        mNetWork = null;
                    }
                }
            });
        }
    }

    /**
     * One instance per application.
     */
    public static synchronized WifiMgr getInstance(Context context) {
        // The application context is kept so no Activity is held. A different application context
        // builds a new instance.
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new WifiMgr(appContext);
        }
        return mInstance;
    }

    public void openWifi() {
        // From Android 10, setWifiEnabled returns false for ordinary apps and Wi-Fi does not
        // change.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    public boolean isWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * Whether the location service is on; scan results and the SSID need it from Android 9 on.
     */
    public boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public boolean startScan() {
        return mWifiManager.startScan();
    }

    /**
     * The results of the last scan; empty, not null, when there are none.
     */
    public List<ScanResult> getScanResultList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * The saved configuration of this SSID, or null.
     */
    public WifiConfiguration isExist(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are stored in quotes, so the name is quoted before comparing.
                if (quoted(ssid).equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * A configuration for the SSID: type 2 WEP, 3 WPA/WPA2 personal, any other open.
     */
    public WifiConfiguration createWifiCfg(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(ssid);
        if (type == WIFICIPHER_WEP) {
            // Quotes mark an ASCII key. Both open and shared authentication are allowed.
            config.wepKeys[0] = quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == WIFICIPHER_WPA) {
            // Quotes mark a passphrase rather than a raw hex key.
            config.preSharedKey = quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * The same, tied to one access point.
     */
    public WifiConfiguration createWifiCfg(String ssid, String bssid, String password, int type) {
        WifiConfiguration config = createWifiCfg(ssid, password, type);
        // The BSSID limits the configuration to that one access point.
        config.BSSID = bssid;
        return config;
    }

    /**
     * Saves the configuration and connects to it.
     */
    public boolean addNetwork(WifiConfiguration config) {
        int networkId = mWifiManager.addNetwork(config);
        Logger.i(TAG, "addNetwork " + config.SSID + " networkId=" + networkId);
        // addNetwork returns -1 on failure. enableNetwork with true also disables the other saved
        // networks while connecting.
        return networkId != -1 && connectWifi(networkId);
    }

    public boolean connectWifi(int networkId) {
        return mWifiManager.enableNetwork(networkId, true);
    }

    /**
     * Disables the current network, so that the phone does not join it again by itself.
     */
    public boolean disconnectCurrentNetwork() {
        WifiInfo info = getWifiInfo();
        // A network id of -1 means there is no current network.
        if (info == null || info.getNetworkId() == -1) {
            return false;
        }
        mWifiManager.disconnect();
        return mWifiManager.disableNetwork(info.getNetworkId());
    }

    /**
     * The SSID of the current connection without its quotes; empty when there is none.
     */
    public String getCurSSid() {
        WifiInfo info = getWifiInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android reports UNKNOWN_SSID when it is not connected or the app may not see the name.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The length check keeps a lone quote character from reaching substring(1, 0), which would
        // throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The phone's address on the current Wi-Fi.
     */
    public String getCurrentIpAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? "" : intToIp(info.getIpAddress());
    }

    /**
     * The address of the hotspot the phone is connected to (its gateway).
     */
    public String getIpAddressOfHotspot() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        return dhcpInfo == null ? "" : intToIp(dhcpInfo.gateway);
    }

    /**
     * The phone's own address as the hotspot's DHCP server.
     */
    public String getHotspotLocalIpAddress() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        return dhcpInfo == null ? "" : intToIp(dhcpInfo.serverAddress);
    }

    private static String quoted(String s) {
        // A null string becomes "\"null\"".
        return "\"" + s + "\"";
    }

    /**
     * Android keeps IPv4 addresses as an int with the first byte lowest.
     */
    private static String intToIp(int ip) {
        // Example: 0x0A01A8C0 → 192.168.1.10. The & 0xFF after each shift keeps the sign bits from
        // >> out of the result.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
