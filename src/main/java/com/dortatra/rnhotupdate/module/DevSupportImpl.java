/*
 * Native module "DevSupport" that lets JavaScript switch multi-bundle debug mode and reach the dev
 * support of the application's React host. The mode is stored as one of two marker directories
 * whose paths come from ScriptLoadUtil.MULTI_DEBUG_TAG_FILE. The process is killed after a change,
 * so the in-memory MULTI_DEBUG is never updated in place. Reload and packager-host calls all go
 * through the host's ReactInstanceManager and its DevSupportManager.
 */
package com.dortatra.rnhotupdate.module;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.devsupport.DevInternalSettings;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.dortatra.rnhotupdate.core.ScriptLoadUtil;
import com.dortatra.rnhotupdate.page.utils.Logger;

import java.io.File;

public class DevSupportImpl extends ReactContextBaseJavaModule implements DevSupport {

    public DevSupportImpl(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @ReactMethod
    public void getDevMode(Promise promise){
        // Reports the in-memory flag, not the state of the marker directories.
        promise.resolve(ScriptLoadUtil.MULTI_DEBUG);
    }

    @Override
    @ReactMethod
    public void changeDevMode(boolean isDevMode, Promise promise) {
        Logger.d("changeDevMode isDevMode="+isDevMode);
        String formatStr=ScriptLoadUtil.MULTI_DEBUG_TAG_FILE;
        // Formatting the template with "OPEN" and "CLOSE" yields the two marker paths.
        File fileOpen=new File(String.format(formatStr,"OPEN"));
        File fileClose=new File(String.format(formatStr,"CLOSE"));
        // Each branch creates one marker and removes the other, so the chosen marker is the one
        // left behind.
        if(isDevMode){
            fileOpen.mkdir();
            fileClose.delete();
        }else {
            fileClose.mkdir();
            fileOpen.delete();
        }
        Logger.d("fileOpen.exists="+fileOpen.exists());
        Logger.d("fileClose.exists="+fileClose.exists());
        // The promise is never resolved, because the process ends right here and the JavaScript
        // caller gets no reply.
        appExit();
    }
    private void appExit() {
        // Ends the whole app process, including the React instance.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public String getName() {
        return moduleName;
    }

    @Override
    @ReactMethod
    public void debugReloadJS() {
        // Needs a current activity whose Application implements ReactApplication. Without one, the
        // cast or the call on null throws.
        ReactApplication reactApplication = (ReactApplication) getCurrentActivity().getApplication();

        reactApplication.getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
    }


    @Override
    @ReactMethod
    public void debugSetJsServerHost(String host, Promise promise) {
        ReactApplication reactApplication = (ReactApplication) getCurrentActivity().getApplication();
        DeveloperSettings developerSettings = reactApplication.getReactNativeHost().getReactInstanceManager().getDevSupportManager().getDevSettings();
        // The host can be set only when the dev settings are DevInternalSettings. Otherwise
        // nothing changes and the promise resolves false.
        if (developerSettings instanceof DevInternalSettings) {
            DevInternalSettings devInternalSettings = (DevInternalSettings) developerSettings;
            devInternalSettings.getPackagerConnectionSettings().setDebugServerHost(host);
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @Override
    @ReactMethod
    public void debugGetJsServerHost(Promise promise) {
        ReactApplication reactApplication = (ReactApplication) getCurrentActivity().getApplication();
        DeveloperSettings developerSettings = reactApplication.getReactNativeHost().getReactInstanceManager().getDevSupportManager().getDevSettings();
        // For any other settings type the promise resolves null.
        if (developerSettings instanceof DevInternalSettings) {
            DevInternalSettings devInternalSettings = (DevInternalSettings) developerSettings;
            promise.resolve(devInternalSettings.getPackagerConnectionSettings().getDebugServerHost());
        } else {
            promise.resolve(null);
        }
    }
}
