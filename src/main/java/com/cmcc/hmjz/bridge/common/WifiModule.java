/*
 * Exposes Wi-Fi control to React Native JavaScript under the module name WifiAndroid by
 * implementing WifiModuleInterface on top of the WifiMgr instance obtained in the constructor.
 * Most methods pass straight through to WifiMgr and resolve its result. Three do more. The status
 * check combines Wi-Fi and location-service state. The scan turns each ScanResult into a map with
 * password, signal, band and connected flags. The two connect methods reuse a saved configuration
 * for the SSID when one exists, and otherwise create and add one. Cipher type values are published
 * to JavaScript as constants, so callers can pass them back as the type argument.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.hmjz.utils.Logger;
import com.cmcc.hmjz.utils.WifiMgr;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class WifiModule extends ReactContextBaseJavaModule implements WifiModuleInterface {
    private static final String TAG = "WifiModule";
    /**
     * Keys of the constants that getConstants exposes; each maps to the matching WifiMgr cipher
     * value.
     */
    public static final String WIFICIPHER_NOPASS_KEY = "WIFICIPHER_NOPASS_KEY";
    public static final String WIFICIPHER_WEP_KEY = "WIFICIPHER_WEP_KEY";
    public static final String WIFICIPHER_WPA_KEY = "WIFICIPHER_WPA_KEY";

    /**
     * Capabilities string of an open network; a scan result counts as passwordless only when its
     * capabilities equal this or NO_PASSWORD_WPS exactly.
     */
    public static final String NO_PASSWORD = "[ESS]";
    private Context mContext = null;
    private WifiMgr mWifiMgr = null;
    /**
     * Open network that also advertises WPS, giving the string [WPS][ESS].
     */
    public static final String NO_PASSWORD_WPS = "[WPS]" + NO_PASSWORD;
    public WifiModule(ReactApplicationContext reactContext){
        super(reactContext);
        mContext = reactContext;
        mWifiMgr = WifiMgr.getInstance(reactContext);
    }

    @Override
    public String getName() {
        return "WifiAndroid";
    }


    @Override
    @ReactMethod
    public void openWifi() {
        mWifiMgr.openWifi();
    }

    @Override
    @ReactMethod
    public void closeWifi() {
        mWifiMgr.closeWifi();
    }

    @Override
    @ReactMethod
    public void isWifiEnable(Promise promise){
        boolean isWifiEnabled = mWifiMgr.isWifiEnable(); // 检测Wifi是否打开
        // Stays true below Android 9, where location services are not checked.
        boolean isGpsAvailable = true; // 检测GPS是否打开  Android 9.0以上需要检测GPS是否打开
        // 检测GPS是否打开
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P) {
            //进行检测
            isGpsAvailable = mWifiMgr.isLocServiceEnable(mContext);
        }
        WifiInfo wifiInfo = mWifiMgr.getWifiInfo();

        WritableMap writableMap = Arguments.createMap();
        // The is5g key is present only when WifiMgr returns connection info, and is always false
        // below Lollipop, where the frequency is not read.
        if(wifiInfo != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                writableMap.putBoolean("is5g",is5GHz(wifiInfo.getFrequency()));
                Log.i(TAG, "isWifiEnable: fre = "+wifiInfo.getFrequency());
            }else{
                writableMap.putBoolean("is5g",false);
            }
        }

        // result is true only when Wi-Fi is on and, where checked, location services are on too;
        // gps reports the location part on its own.
        writableMap.putBoolean("result",isWifiEnabled && isGpsAvailable);
        writableMap.putBoolean("gps", isGpsAvailable);

        promise.resolve(writableMap);
    }

    @Override
    @ReactMethod
    public void isLocalServerEnable(Promise promise){
        boolean locServiceEnable = mWifiMgr.isLocServiceEnable(mContext);
        promise.resolve(locServiceEnable);
    }

    /**
     * 获取局域网wifi列表
     */
    @Override
    @ReactMethod
    public void getScanResultList(Promise promise){
        // BSSID of the current connection, left empty when there is none, so that no scan entry is
        // marked connected.
        String BSSID = "" ;
        if(mWifiMgr.getWifiInfo() == null){
            BSSID = "";
        }
        else {
            BSSID = mWifiMgr.getWifiInfo().getBSSID();
        }

        mWifiMgr.startScan();
        List<ScanResult> scanResultList = mWifiMgr.getScanResultList();
        WritableArray array = Arguments.createArray();
        int i = 0;
        for(ScanResult result : scanResultList){
            // A null capabilities string counts as needing a password, and the two checks below
            // clear the flag for the open-network strings; for example, [WPA2-PSK-CCMP][ESS] gives
            // true and [ESS] gives false.
            boolean haspass = result.capabilities == null || (null!=result.capabilities && !result.capabilities.equals(NO_PASSWORD)) ;

            // 没密码的判断
            if(result.capabilities != null && result.capabilities.equals(NO_PASSWORD)){
                haspass = false;
            }
            if(result.capabilities != null && result.capabilities.equals(NO_PASSWORD_WPS)){
                haspass = false;
            }

            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("ssid",result.SSID);
            writableMap.putString("bssid",result.BSSID);
            writableMap.putBoolean("haspass",haspass);
            // Maps the RSSI onto four levels, 0 to 3.
            writableMap.putInt("signallevel",WifiManager.calculateSignalLevel(result.level,4));
            // Compares BSSIDs, so only the exact access point is marked, not every entry sharing
            // its SSID.
            writableMap.putBoolean("connected",!TextUtils.isEmpty(BSSID) && BSSID.equals(result.BSSID));

            // Uses the same 4900 to 5900 MHz window as is5GHz below.
            writableMap.putBoolean("is5G", is5GHz(result.frequency));
            array.pushMap(writableMap);
            // i++ only numbers the log lines and is not part of the result.
            Log.d(TAG, i+++":WIFI "+ result.SSID + ":" + result.toString() + "\n ");
        }
        promise.resolve(array);
    }

    /**
     * 添加Wifi热点连接
     */
    @Override
    @ReactMethod
    public void addNetwork(String ssid, String password, int type, Promise promise){
        Logger.i(TAG, "addNetwork ssid = " + ssid + " type=" + type);
        // Resolves 2 from Android 10 on without trying to connect; otherwise it resolves 1 on
        // success and 0 on failure, so callers can tell the unsupported case apart.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Android Q及以上不通过此方式联网，返回2
            promise.resolve(2);
        } else {
            // A saved configuration for the SSID is reconnected by network id, ignoring the given
            // password and type; only a new SSID gets a configuration built from them.
            WifiConfiguration wifiCfg = mWifiMgr.isExist(ssid);
            int i = 0;
            if (wifiCfg == null) { // 该wifi还没有连接过,需要输入密码连接
                wifiCfg = mWifiMgr.createWifiCfg(ssid, password, type);
                i = mWifiMgr.addNetwork(wifiCfg) ? 1 : 0;
            } else { // 使能该wifi
                i = mWifiMgr.connectWifi(wifiCfg.networkId) ? 1 : 0;
            }
            promise.resolve(i);
        }

    }

    // 仅在安卓Q上使用
    private void connectWifiForAndroidQ(String ssid, String password, final Promise promise) {
        // Needs a current activity to get the service. The promise resolves true when a matching
        // network becomes available and false when the request cannot be met.
        final ConnectivityManager manager = (ConnectivityManager) getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(password)
                .build();
        // Asks for an unrestricted, trusted Wi-Fi network matching the specifier. The SSID pattern
        // is a prefix match, so any network whose name starts with the given SSID qualifies, with
        // WPA2 as the passphrase type.
        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED).setNetworkSpecifier(specifier).build();
        ConnectivityManager.NetworkCallback mNetworkcallBack = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Logger.d(TAG, "addNetwork onAvailable.. network = " + network);
                promise.resolve(true);
            }

            @Override
            public void onUnavailable() {
                Logger.d(TAG, "addNetwork onUnavailable..");
                promise.resolve(false);
            }
        };

        manager.requestNetwork(request, mNetworkcallBack);
    }

    @Override
    @ReactMethod
    public void addBssidNetwork(String ssid,String password, String bssid, int type, Promise promise) {
        Log.i(TAG, "wifidbg add24HzNetwork: ssid = "+ssid+" bssid = "+bssid+" type="+type);

        // Resolves a boolean, unlike addNetwork's integer codes, and has no Android-version
        // branch.
        Boolean isSuccess = false;
        WifiConfiguration wifiCfg = mWifiMgr.isExist(ssid);
        if(wifiCfg == null){
            Log.i(TAG, "wifidbg addNetwork: wifiCfg == null");
            // The BSSID is passed only when building a new configuration; an existing saved
            // configuration for the SSID is reconnected whatever its BSSID.
            wifiCfg = mWifiMgr.createWifiCfg(ssid,bssid,password,type);
            isSuccess = mWifiMgr.addNetwork(wifiCfg);
        }else{
            Log.i(TAG, "wifidbg addNetwork: wifiCfg != null  ssid = "+wifiCfg.SSID+" bssid = "+wifiCfg.BSSID);
            isSuccess = mWifiMgr.connectWifi(wifiCfg.networkId);
        }

        promise.resolve(isSuccess);
    }

    /**
     * 关闭连接
     */
    @Override
    @ReactMethod
    public void disconnectCurrentNetwork(Promise promise){
        promise.resolve(mWifiMgr.disconnectCurrentNetwork());

    }

    /**
     * 查询当前连接的SSID
     */
    @Override
    @ReactMethod
    public void getCurSsid(Promise promise){
        promise.resolve(mWifiMgr.getCurSSid());
    }

    /**
     * 获取当前连接的IP地址
     */
    @Override
    @ReactMethod
    public void getCurrentIpAddress(Promise promise) {
        promise.resolve(mWifiMgr.getCurrentIpAddress());
    }

    /**
     * 获取当前热点下连接的ipAddress
     */
    @Override
    @ReactMethod
    public void getIpAddressOfHotspot(Promise promise){
        promise.resolve(mWifiMgr.getIpAddressOfHotspot());
    }

    /**
     * 获取手机自己当前的ipAddress
     */
    @Override
    @ReactMethod
    public void getHotspotLocalIpAddress(Promise promise){
        promise.resolve(mWifiMgr.getHotspotLocalIpAddress());
    }

    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getConstants() {
        // React Native reads this map when the module is set up, so JavaScript sees the three
        // cipher values as fixed module constants.
        HashMap<String, Object> constants = new HashMap<>(3);
        constants.put(WIFICIPHER_NOPASS_KEY, WifiMgr.WIFICIPHER_NOPASS);
        constants.put(WIFICIPHER_WEP_KEY, WifiMgr.WIFICIPHER_WEP);
        constants.put(WIFICIPHER_WPA_KEY, WifiMgr.WIFICIPHER_WPA);
        return constants;
    }

    /**
     * 跳转系统WiFi设置页面
     */
    @Override
    @ReactMethod
    public void jumpToWifiSettings(Promise promise){
        // 直接使用Intent打开系统WiFi设置页面
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); // 系统WiFi设置页面的Action
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 必须添加该标志，否则可能崩溃
        // Uses the React application context, so no current activity is needed; resolves null once
        // the intent has been sent.
        mContext.startActivity(intent);
        promise.resolve(null);
    }

    /**
     *
     * @param frequency 连接的wifi Hz : f<4.9Gz 2.4Gz  f>4.9 5Gz
     */
    public static boolean is5GHz(int frequency) {
        // Strict bounds in MHz: 5180 counts as 5 GHz and 2437 does not, while 4900 and 5900
        // themselves are excluded.
        return frequency > 4900 && frequency < 5900;
    }
}
