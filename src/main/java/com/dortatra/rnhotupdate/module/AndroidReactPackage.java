/*
 * Registers MultiBundleHelperModule, BuzTestModule and DevSupportImpl as native modules with React
 * Native, and supplies no view managers.
 */
package com.dortatra.rnhotupdate.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Builds a fresh list on every call, so each React context gets its own module instances.
        List<NativeModule> modules = new ArrayList<>();
        // 用来打开、关闭、预加载子应用
        modules.add(new MultiBundleHelperModule(reactApplicationContext));
        modules.add(new BuzTestModule(reactApplicationContext));
        modules.add(new DevSupportImpl(reactApplicationContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // Returns an empty list because this package provides no native views.
        return Arrays.asList();
    }
}
