package com.cmcc.hmjz;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cmcc.hmjz.bridge.BridgePackage;
import com.dortatra.rnhotupdate.module.AndroidReactPackage;
import com.dortatra.rnhotupdate.page.RnHotUpdateApplication;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.soltanex.BuildConfig;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app: keeps the static context and hosts React Native with the hot-update framework's
 * package and the bridge's package.
 */
public class AppContext extends Application implements ReactApplication {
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
            return "buz1000.android.bundle";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        RnHotUpdateApplication.getInstance().init(this, this, BuildConfig.IS_DEBUG);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public static Context getContext() {
        return context;
    }

    public static ReactApplication getReactApplication() {
        return context;
    }

    /**
     * The phone's P2P id: made on first use and kept in SharedPreferences, so it stays the same
     * across starts.
     */
    public static String initP2PSERIAL() {
        SharedPreferences pref = context.getSharedPreferences("p2p", Context.MODE_PRIVATE);
        SERIAL = pref.getString("serial", null);
        if (SERIAL == null) {
            SERIAL = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("serial", SERIAL).apply();
        }
        return SERIAL;
    }
}
