/*
 * Exposes to JavaScript, under the name "MultiBundleHelper", the native calls for opening business
 * bundle pages, preloading bundles, reading app info, closing pages and exiting the process. Both
 * open entry points build an RnBundle, map a numeric type to a ScriptType and pass it to the
 * private openBuz. That method hands the bundle to BuzOpen.open with the current activity and
 * always resolves the promise, with a result flag. The preload paths return at once when the
 * bundle counts as loaded. Otherwise they load it through PreLoadScript on the host held by
 * RnHotUpdateApplication, so that singleton must be initialised first. Close requests are posted
 * as EventBus events.
 */
package com.dortatra.rnhotupdate.module;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.AsyncReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.dortatra.rnhotupdate.BuildConfig;
import com.dortatra.rnhotupdate.core.BundleManager;
import com.dortatra.rnhotupdate.core.LoadScriptListener;
import com.dortatra.rnhotupdate.core.PreLoadScript;
import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.core.ScriptLoadUtil;
import com.dortatra.rnhotupdate.page.RnHotUpdateApplication;
import com.dortatra.rnhotupdate.page.activity.BuzOpen;
import com.dortatra.rnhotupdate.page.activity.IBuzActivity;
import com.dortatra.rnhotupdate.page.event.EventCloseBuzByBuzIndex;
import com.dortatra.rnhotupdate.page.event.EventCloseBuzExceptBuzIndex;
import com.dortatra.rnhotupdate.page.utils.AppTimeHelper;
import com.dortatra.rnhotupdate.page.utils.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 多包加载类
 */
public class MultiBundleHelperModule extends ReactContextBaseJavaModule implements MultiBundleHelper {
    /**
     * Bridge entry that builds an RnBundle from positional arguments and opens it. checkJSLoaded is
     * always forced on, and a downloaded zip is reused: its cache name carries version and md5.
     * type 2 maps to FILE, 3 to NETWORK, and any other value falls back to ASSET.
     */
    @Override
    @ReactMethod
    public void openBuz(int type, int buzId, String productId, int buzIndex, String bundleName, String bundleFileName, String fileUrl,
                        int version, String md5, boolean isCloseCurrent,
                        String tag, String buzParams, Promise promise) {
        Logger.d("openBuz buzId=" + buzId);
        RnBundle bundle = new RnBundle();
        bundle.buzId = buzId;
        bundle.productId = productId;
        bundle.buzIndex = buzIndex;
        bundle.bundleName = bundleName;
        bundle.md5 = md5;
        bundle.tag = tag;
        bundle.buzParams = buzParams;
        bundle.bundleFileName = bundleFileName;
        bundle.version = version;
        // Here useLocalCache is fixed to true, whereas openBuz_V2 takes it from the caller's map.
        bundle.useLocalCache = true;
        bundle.checkJSLoaded = true;
        // For example, type 2 gives FILE and type 3 gives NETWORK, while 1, 0 or any unknown value
        // such as 7 gives ASSET.
        switch (type) {
            case 2:
                bundle.scriptType = AsyncReactActivity.ScriptType.FILE;
                break;
            case 3:
                bundle.scriptType = AsyncReactActivity.ScriptType.NETWORK;
                break;
            default:
                bundle.scriptType = AsyncReactActivity.ScriptType.ASSET;
                break;
        }
        // The URL is stored as the bundle path whatever the type, so for ASSET it must name an
        // asset path rather than a web address.
        bundle.bundleFilePath = fileUrl;
        Logger.json("", bundle);
        // Opening comes before finishing the current activity, so BuzOpen.open still receives the
        // live activity to launch from.
        openBuz(bundle, promise);
        // The current page is closed even when opening failed; the promise has already resolved
        // with result false in that case.
        if (isCloseCurrent) {
            Activity activity = getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    @ReactMethod
    public void openBuz_V2(ReadableMap readableMap, Promise promise) {
        // Every key is read without a hasKey check, so the JavaScript caller must supply all of
        // them.
        Logger.d("openBuz_V2 buzId=" + readableMap.getInt("buzId"));
        RnBundle bundle = new RnBundle();
        bundle.buzId = readableMap.getInt("buzId");
        bundle.productId = readableMap.getString("productId");
        bundle.buzIndex = readableMap.getInt("buzIndex");
        bundle.bundleName = readableMap.getString("bundleName");
        bundle.md5 = readableMap.getString("md5");
        bundle.tag = readableMap.getString("tag");
        bundle.buzParams = readableMap.getString("buzParams");
        bundle.bundleFileName = readableMap.getString("bundleFileName");
        // Unlike the positional variant, checkJSLoaded and useLocalCache come from the caller
        // here.
        bundle.checkJSLoaded = readableMap.getBoolean("checkJSLoaded");
        bundle.version = readableMap.getInt("version");
        bundle.useLocalCache = readableMap.getBoolean("useLocalCache");

        int type = readableMap.getInt("type");//1 本地  2 缓存 3 网络到缓存
        boolean isCloseCurrent = readableMap.getBoolean("isCloseCurrent");

        switch (type) {
            case 2:
                bundle.scriptType = AsyncReactActivity.ScriptType.FILE;
                break;
            case 3:
                bundle.scriptType = AsyncReactActivity.ScriptType.NETWORK;
                break;
            default:
                bundle.scriptType = AsyncReactActivity.ScriptType.ASSET;
                break;
        }
        bundle.bundleFilePath = readableMap.getString("fileUrl");
        Logger.json("", bundle);
        openBuz(bundle, promise);
        if (isCloseCurrent) {
            Activity activity = getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Any exception from BuzOpen.open is caught and turned into result false plus msg, so the
     * promise is never rejected; callers must inspect "result". The activity may be null and is
     * passed on as is.
     */
    private void openBuz(RnBundle bundle, Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        try {
            Activity activity = getCurrentActivity();
            // The type check only feeds the log line naming the page being left.
            if (activity instanceof IBuzActivity) {
                IBuzActivity buzActivity = (IBuzActivity) activity;
                Logger.d("currentBuzActivity:" + buzActivity.getBundle().tag);
            }
            BuzOpen.open(activity, bundle);
            writableMap.putBoolean("result", true);
        } catch (Exception e) {
            e.printStackTrace();
            writableMap.putBoolean("result", false);
            writableMap.putString("msg", e.getMessage());
        }
        promise.resolve(writableMap);
    }

    @ReactMethod
    @Override
    public void isBuzHomeFocus(int buzId, int buzIndex, boolean isHomeFocus, Promise promise) {

    }

    @Override
    @ReactMethod
    public void preLoadNetBuz(int buzId, String productId,
                              String bundleName, String bundleFileName, String fileUrl, int version, String md5,
                              boolean useLocalCache,
                              Promise promise) {
        // Delegates with NETWORK, passing the caller's version, md5 and cache flag.
        preLoadBuz(AsyncReactActivity.ScriptType.NETWORK,buzId, productId, bundleName,bundleFileName, fileUrl,version,md5,useLocalCache,promise);
    }

    @Override
    @ReactMethod
    public void preLoadAssertBuz(int buzId, String productId,
                                 String bundleName, String bundleFileName, String fileUrl, Promise promise) {
        // Asset preloads pass version 0, a null md5 and useLocalCache true, so a bundle already
        // marked loaded resolves immediately.
        preLoadBuz(AsyncReactActivity.ScriptType.ASSERT_ZIP,buzId, productId, bundleName,bundleFileName, fileUrl,0,null,true,promise);
    }

    public void preLoadBuz(AsyncReactActivity.ScriptType scriptType,int buzId, String productId,
                           String bundleName, String bundleFileName, String fileUrl, int version, String md5,
                           boolean useLocalCache,
                           Promise promise) {
        Logger.d("preLoadNetBuz" + buzId + " productId："+productId);
        RnBundle bundle = new RnBundle();
        bundle.buzId = buzId;
        bundle.productId = productId;
        bundle.bundleName = bundleName;
        bundle.bundleFileName = bundleFileName;
        bundle.scriptType = scriptType;
        bundle.version = version;
        bundle.bundleFilePath = fileUrl;
        bundle.md5 = md5;
        bundle.useLocalCache = useLocalCache;
        Logger.json("bundle", bundle);
        // The early return needs useLocalCache to be true and either debug mode or a prior
        // successful load. With useLocalCache false the bundle is always reloaded; with
        // MULTI_DEBUG true nothing is loaded at all.
        if (useLocalCache&&(ScriptLoadUtil.MULTI_DEBUG || BundleManager.getInstance().isLoaded(bundle))) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putBoolean("result", true);
            promise.resolve(writableMap);
            Logger.d("preLoadNetBuz already load");
            return;
        }
        // The context is the Application given to RnHotUpdateApplication.init and is cast to
        // ReactApplication. init must have run with an Application that implements that interface,
        // or this fails.
        Context context = RnHotUpdateApplication.getInstance().getContext();
        ReactNativeHost reactNativeHost = ((ReactApplication) context).getReactNativeHost();
        PreLoadScript preLoad = new PreLoadScript();

        // Only a successful load is recorded in BundleManager, which lets later calls with
        // useLocalCache skip the work. The promise resolves on both success and failure, carrying
        // complete, msg and code.
        preLoad.loadScript(context, reactNativeHost, new LoadScriptListener() {
            @Override
            public void onLoadComplete(boolean complete, String url, String msg, int code) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("result", complete);
                writableMap.putString("message", msg);
                writableMap.putInt("code", code);
                if (complete) {
                    BundleManager.getInstance().onLoadSuccess(bundle);
                }
                promise.resolve(writableMap);
            }
        }, bundle);
    }

    @Override
    @ReactMethod
    public void appInfo(Promise promise) {
        // multiAble reports the debug flag set through RnHotUpdateApplication.init.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("multiAble", ScriptLoadUtil.MULTI_DEBUG);
        Context context = getReactApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        // These defaults are sent if the package lookup throws.
        String version = "1.0";
        int versionCode = 1;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;

            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            promise.reject("-1", "load app version info fail!!");
        }
        writableMap.putString("versionName", version);
        // This context comes from RnHotUpdateApplication, so init must have run before this call.
        String packageName = RnHotUpdateApplication.getInstance().getContext().getPackageName();
        writableMap.putString("packageName", packageName);
        // The version code and the SDK level are sent as strings, e.g. 23 becomes "23".
        writableMap.putString("versionCode", versionCode + "");

        WritableMap extMap = Arguments.createMap();
        extMap.putString("BUILD_TIME", BuildConfig.BUILD_TIME);
        writableMap.putMap("ext", extMap);
        writableMap.putString("systemVersionInt", Build.VERSION.SDK_INT + "");

        promise.resolve(writableMap);
    }

    @ReactMethod
    @Override
    public void closeBuzByBuzIndex(int buzIndex, Promise promise) {
        // Open pages subscribe to this event and decide for themselves whether to close. The
        // promise resolves true at once, without waiting for any subscriber.
        EventBus.getDefault().post(new EventCloseBuzByBuzIndex(buzIndex));
        promise.resolve(true);
    }

    @ReactMethod
    @Override
    public void closeBuzExceptBuzIndex(int buzIndex, Promise promise) {
        // Same pattern as closeBuzByBuzIndex, with the opposite selection left to the subscribers.
        EventBus.getDefault().post(new EventCloseBuzExceptBuzIndex(buzIndex));
        promise.resolve(true);
    }

    @ReactMethod
    @Override
    public void closeBuz() {
        // The finishing check avoids a second finish on a page that is already closing.
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public MultiBundleHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    @Override
    public void getBuzParams(String tag, Promise promise) {
        Logger.d("getBuzParams");
        // The tag argument plays no part. The result is the buzParams string of the bundle the
        // current page was opened with, or a rejection with code "-1" when the page is not a
        // business page.
        Activity activity = getCurrentActivity();
        if (activity instanceof IBuzActivity) {
            IBuzActivity buzActivity = (IBuzActivity) activity;
            promise.resolve(buzActivity.getBundle().buzParams);
        } else {
            promise.reject("-1", "不是业务包页面");
        }
    }

    @ReactMethod
    @Override
    public void getAppStartTime(Promise promise) {
        Logger.d("getAppStartTime time:::"+ AppTimeHelper.getAppStartTime());
        // The start time is returned as a string, so a numeric value reaches JavaScript as its
        // decimal text.
        promise.resolve(AppTimeHelper.getAppStartTime() + "");
    }

    @ReactMethod
    @Override
    public void test(Promise promise) {
        Logger.d("test");
    }

    @ReactMethod
    @Override
    public void appExit() {
        // Kills the app's own process at once, with no activity teardown and no reply to
        // JavaScript.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "MultiBundleHelper";
    }
}
