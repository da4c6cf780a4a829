/*
 * Exposes local device discovery to React Native under the name returned by getName. startSearch
 * starts the protocol through HisMainManager, creates NetWorkManager once, and registers two
 * callbacks. stopSearch undoes these same three steps. getDeviceList converts the connection
 * manager's current list into an array of maps for JavaScript. Both callbacks only log what they
 * receive.
 */
package com.cmcc.hmjz.bridge.hisense;

import com.alibaba.fastjson.JSON;
import com.cmcc.hmjz.utils.Logger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ixtero.easylink.HisMainManager;
import com.ixtero.easylink.NetWorkManager;
import com.ixtero.easylink.localjni.DevCallBack;
import com.ixtero.easylink.localjni.DevOnlineRaw;
import com.ixtero.easylink.localjni.DevStateRaw;
import com.ixtero.easylink.localjni.HisConnectManager;
import com.ixtero.easylink.localjni.StatusCallBack;
import com.ixtero.easylink.localjni.WiFiInfo;

import java.util.ArrayList;

public class HisenseIotImpl extends ReactContextBaseJavaModule implements HisenseIot {
    /**
     * Non-null only between startSearch and stopSearch; null means the manager still needs init.
     */
    private NetWorkManager mProtocolManager;

    /**
     * These callback objects are kept as fields so that the exact instances registered can later
     * be cancelled.
     */
    private DevCallBack mLocalOnline = new DevCallBack() {
        @Override
        public void devCb(String DID, boolean onLine) {
            Logger.d("zhunan local recv online: "+onLine);
            Logger.d("chh onlineRaw:" + JSON.toJSONString(new DevOnlineRaw(DID, onLine, true)));
        }
    };
    private StatusCallBack mLocalState = new StatusCallBack() {
        @Override
        public void statusCb(DevStateRaw devStateRaw) {
            Logger.d("zhunan local recv state: "+JSON.toJSONString(devStateRaw));
        }
    };

    public HisenseIotImpl(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    @Override
    public void startSearch() {
        Logger.d("startSearch");
        HisMainManager.getInstance(getReactApplicationContext()).startProtocol();
        registerProtocolManager();
        setLocalStateListener();
    }

    @ReactMethod
    @Override
    public void stopSearch() {
        Logger.d("stopSearch");
        HisMainManager.getInstance(getReactApplicationContext()).stopProtocol();
        unregisterProtocolMangager();
        cancelLocalStateListener();
    }


    private void registerProtocolManager() {
        // The guard stops repeated startSearch calls from initializing the manager twice.
        if (mProtocolManager == null) {
            mProtocolManager = NetWorkManager.getInstance();
            mProtocolManager.init(getReactApplicationContext());
        }
    }

    public void unregisterProtocolMangager() {
        if (mProtocolManager != null) {
            // Clearing the field after release lets the next startSearch initialize a fresh
            // instance.
            mProtocolManager.release();
            mProtocolManager = null;
        }
    }

    public void setLocalStateListener(){
        HisConnectManager.regDevCb(mLocalOnline);
        HisConnectManager.regStatusCb(mLocalState);
    }

    public void cancelLocalStateListener(){
        HisConnectManager.cancelDevCb(mLocalOnline);
        HisConnectManager.cancelStatusCb(mLocalState);
    }

    @ReactMethod
    @Override
    public void getDeviceList(Promise promise) {
        Logger.d("getDeviceList");
        // Each WiFiInfo becomes a map with the keys Barcode, DID, ip and HType. An empty list
        // resolves to an empty array.
        ArrayList<WiFiInfo> infoList = HisConnectManager.getList();
        WritableArray deviceList = Arguments.createArray();
        for (WiFiInfo info : infoList) {
            WritableMap deviceMap = Arguments.createMap();
            deviceMap.putString("Barcode", info.Barcode);
            deviceMap.putString("DID", info.DID);
            deviceMap.putString("ip", info.ip);
            deviceMap.putInt("HType", info.HType);
            deviceList.pushMap(deviceMap);
        }
        promise.resolve(deviceList);
    }

    @ReactMethod
    @Override
    public void getNeedBandDevices(Promise promise) {
        Logger.d("getNeedBandDevices");
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "HisenseIot";
    }
}
