package com.cmcc.hmjz;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.calnenix.mobile.analytics.WTDataCollector;
import com.cmcc.hmjz.bridge.BridgePackage;
import com.cmcc.hmjz.bridge.service.push.EmptyService;
import com.cmcc.hmjz.bridge.service.push.ReceiveService;
import com.cmcc.hmjz.help.AppConfig;
import com.dortatra.rnhotupdate.module.AndroidReactPackage;
import com.dortatra.rnhotupdate.page.RnHotUpdateApplication;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.igexin.sdk.PushManager;
import com.soltanex.BuildConfig;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app: keeps the static context and hosts React Native with the hot-update framework's
 * package and the bridge's package.
 */
public class AppContext extends Application implements ReactApplication {
    /**
     * This is set in onCreate, and the static getters return null before that.
     */
    private static AppContext context;
    /**
     * The phone's P2P id, as initP2PSERIAL last gave it.
     */
    public static String SERIAL;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new AndroidReactPackage(), new BridgePackage());
        }

        @Override
        protected String getBundleAssetName() {
            // This is the JS bundle file the host loads from the app's assets.
            return "buz1000.android.bundle";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // It is set first, so the static getters work for the rest of start-up.
        context = this;
        RnHotUpdateApplication.getInstance().init(this, this, BuildConfig.IS_DEBUG);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * The deferred start-up, run once from JS through AppBase.appStart: starts the Getui push
     * channel when AppConfig selects it (its services receive the client id and messages).
     */
    public static void init() {
        if (AppConfig.push_GeTui) {
            PushManager.getInstance().initialize(context, EmptyService.class);
            PushManager.getInstance().registerPushIntentService(context, ReceiveService.class);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static ReactApplication getReactApplication() {
        return context;
    }

    /** Starts the analytics collector (after the permissions), sending to the given collection URL. */
    public static void initSDKWithPermission(String serverUrl) {
        // The collector gets the application before getInstance is used for the setting below.
        WTDataCollector.setApplication(context);
        // The URL is not persisted (false), so each start must call this again to set it.
        WTDataCollector.getInstance().setConfigSetting("wt_dc_collection_url_base", serverUrl, false);
    }

    /**
     * The phone's P2P id: made on first use and kept in SharedPreferences, so it stays the same
     * across starts.
     */
    public static String initP2PSERIAL() {
        SharedPreferences pref = context.getSharedPreferences("p2p", Context.MODE_PRIVATE);
        // The static is overwritten with the stored value on every call.
        SERIAL = pref.getString("serial", null);
        if (SERIAL == null) {
            // This is a random UUID with the dashes removed, giving 32 hex characters.
            SERIAL = UUID.randomUUID().toString().replace("-", "");
            // apply returns before the write finishes, and SERIAL already holds the id for this
            // run.
            pref.edit().putString("serial", SERIAL).apply();
        }
        return SERIAL;
    }
}
