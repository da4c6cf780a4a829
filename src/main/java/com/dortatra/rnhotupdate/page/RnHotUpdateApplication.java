/*
 * Holds, for the whole process, the host Application and the ReactApplication that supplies the
 * React Native host, and delegates getReactNativeHost to it. init must run before the other
 * members are used. It stores both objects, sets ScriptLoadUtil's debug flag and tag path, and
 * registers the lifecycle callback that tracks business activities. soLoad starts SoLoader from
 * the stored context at most once per instance.
 */
package com.dortatra.rnhotupdate.page;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.dortatra.rnhotupdate.core.ScriptLoadUtil;
import com.dortatra.rnhotupdate.page.activity.BuzActivityLifecycleCallback;
import com.dortatra.rnhotupdate.page.utils.AppTimeHelper;

/**
 * 热更加载框架及其他辅助功能入口
 */

public class RnHotUpdateApplication implements ReactApplication {
    /**
     * Created eagerly; context and reactApplication stay null until init is called.
     */
    private static RnHotUpdateApplication instance = new RnHotUpdateApplication();

    public static RnHotUpdateApplication getInstance() {
        return instance;
    }

    public void init(Application application, ReactApplication reactApplication, boolean multiDebug) {
        this.context = application;
        this.reactApplication = reactApplication;
        ScriptLoadUtil.MULTI_DEBUG = multiDebug;
        // initTagPath is given the Application passed in here.
        ScriptLoadUtil.initTagPath(application);
        init(application);
    }

    private Context context;
    private ReactApplication reactApplication;

    public Context getContext() {
        return context;
    }

    public ReactApplication getReactApplication() {
        return reactApplication;
    }

    private void init(Application application) {
        application.registerActivityLifecycleCallbacks(BuzActivityLifecycleCallback.getInstance());
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Before init, reactApplication is null, so this call fails.
        return reactApplication.getReactNativeHost();
    }

    /**
     * Set before SoLoader.init runs, so any later call returns early even if the first load threw.
     */
    boolean hasLoadSo = false;

    public void soLoad() {
        if(hasLoadSo){
            return;
        }
        hasLoadSo = true;
        AppTimeHelper.log("SoLoader Begin DEBUG JS:"+ScriptLoadUtil.MULTI_DEBUG);
        // Uses the context stored by init, so soLoad must follow init.
        SoLoader.init(context, false);
        AppTimeHelper.log("SoLoader Finish");
    }
}
