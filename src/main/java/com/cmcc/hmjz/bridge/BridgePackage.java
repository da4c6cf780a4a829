/*
 * Hands React Native the native modules and view managers that JS code can reach through the
 * bridge. createNativeModules builds one list of modules, most given the same
 * ReactApplicationContext, two built without it and two obtained through getInstance.
 * createViewManagers builds the native views JS can render, and none of them receives the context.
 * A module's place in the list is the order in which its constructor runs.
 */
package com.cmcc.hmjz.bridge;

import com.cmcc.hmjz.bridge.bpoint.BpointModule;
import com.cmcc.hmjz.bridge.common.KKModule;
import com.cmcc.hmjz.bridge.common.AnalyticsModule;
import com.cmcc.hmjz.bridge.common.BleModule;
import com.cmcc.hmjz.bridge.common.AppUpdate;
import com.cmcc.hmjz.bridge.common.LocalCacheModule;
import com.cmcc.hmjz.bridge.common.NBLockPswModule;
import com.cmcc.hmjz.bridge.common.LocalDeviceSearchModule;
import com.cmcc.hmjz.bridge.common.LocalDeviceServiceModule;
import com.cmcc.hmjz.bridge.common.SNEspTouchTool;
import com.cmcc.hmjz.bridge.common.SNJumpToApp;
import com.cmcc.hmjz.bridge.common.SNPushNotificationCenter;
import com.cmcc.hmjz.bridge.common.SNQCloudTool;
import com.cmcc.hmjz.bridge.common.SNSystemInfoModule;
import com.cmcc.hmjz.bridge.common.SNYaoKanRemote;
import com.cmcc.hmjz.bridge.common.ScreenModule;
import com.cmcc.hmjz.bridge.common.SocketManager;
import com.cmcc.hmjz.bridge.common.TestModule;
import com.cmcc.hmjz.bridge.common.ToastUtilBridge;
import com.cmcc.hmjz.bridge.common.TuyaModule;
import com.cmcc.hmjz.bridge.common.UtilsModule;
import com.cmcc.hmjz.bridge.iotsdk.IotSDKImpl;
import com.cmcc.hmjz.bridge.hisense.HisenseIotImpl;
import com.cmcc.hmjz.bridge.common.WifiModule;
import com.cmcc.hmjz.bridge.ipc.SNIpcAlbum;
import com.cmcc.hmjz.bridge.pay.CmccPaySDK;
import com.cmcc.hmjz.bridge.view.custommanager.MyGifViewManager;
import com.dortatra.app.module.AppBaseImpl;
import com.cmcc.hmjz.bridge.ipc.SNIpcP2PModule;
import com.cmcc.hmjz.bridge.ipc.reactlive.ReactVideoViewManager;
import com.cmcc.hmjz.bridge.ipc.recorderModules.SNIpcRecorderModule;
import com.cmcc.hmjz.bridge.view.custommanager.MyRecyclerViewManager;
import com.cmcc.hmjz.bridge.view.custommanager.TimeScrollViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge's native modules and view managers.
 */
public class BridgePackage implements ReactPackage {
    /**
     * React Native calls this when it sets up a bridge. Each call creates fresh instances with
     * new, while the two getInstance calls leave the choice of instance to those classes.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // JS looks modules up by name, not by position. Order therefore matters only where one
        // constructor relies on state that an earlier one sets up.
        List<NativeModule> modules = new ArrayList<>();
        // First: its constructor sets the static context through which every module sends its events.
        modules.add(new UtilsModule(reactApplicationContext));
        modules.add(new ToastUtilBridge(reactApplicationContext));
        modules.add(new SNSystemInfoModule(reactApplicationContext));
        modules.add(new ScreenModule(reactApplicationContext));
        modules.add(new SNJumpToApp(reactApplicationContext));
        // LocalCacheModule and TestModule are the only modules here whose constructors take no
        // context.
        modules.add(new LocalCacheModule());
        modules.add(new TestModule());
        modules.add(new BpointModule(reactApplicationContext));
        modules.add(new SNPushNotificationCenter(reactApplicationContext));
        modules.add(new SNIpcAlbum(reactApplicationContext));
        modules.add(new KKModule(reactApplicationContext));
        modules.add(new CmccPaySDK(reactApplicationContext));
        modules.add(new IotSDKImpl(reactApplicationContext));
        modules.add(new SNYaoKanRemote(reactApplicationContext));
        modules.add(new NBLockPswModule(reactApplicationContext));
        modules.add(new AnalyticsModule(reactApplicationContext));
        modules.add(new BleModule(reactApplicationContext));
        modules.add(new HisenseIotImpl(reactApplicationContext));
        modules.add(new AppBaseImpl(reactApplicationContext));
        modules.add(new AppUpdate(reactApplicationContext));
        modules.add(new SNQCloudTool(reactApplicationContext));
        modules.add(new SNIpcP2PModule(reactApplicationContext));
        modules.add(new SNIpcRecorderModule(reactApplicationContext));
        modules.add(new WifiModule(reactApplicationContext));
        modules.add(new SocketManager(reactApplicationContext));
        // These two are obtained from getInstance rather than new and receive the context there;
        // which instance comes back is decided inside their classes.
        modules.add(LocalDeviceSearchModule.getInstance(reactApplicationContext));
        modules.add(LocalDeviceServiceModule.getInstance(reactApplicationContext));
        modules.add(new SNEspTouchTool(reactApplicationContext));
        modules.add(new TuyaModule(reactApplicationContext));
        return modules;
    }

    /**
     * None of the managers receives the context, and each is created fresh on every call.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        // Each manager exposes one native view type to JS under the name its getName returns;
        // listing a view here is what makes it usable from JS.
        viewManagers.add(new MyGifViewManager());
        viewManagers.add(new MyRecyclerViewManager());
        viewManagers.add(new TimeScrollViewManager());
        viewManagers.add(new ReactVideoViewManager());
        return viewManagers;
    }
}
