/*
 * Routes a request to show a bundle to one of two page activities. For bundles other than buzId
 * 1000, it first points the React instance's asset path at the downloaded resource folder, once
 * per process.
 */
package com.dortatra.rnhotupdate.page.activity;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.dortatra.rnhotupdate.core.BundleManager;
import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.core.ScriptLoadUtil;
import com.dortatra.rnhotupdate.page.RnHotUpdateApplication;
import com.dortatra.rnhotupdate.page.utils.Logger;

import java.io.File;

/**
 * 业务执行类
 */
public class BuzOpen {
    private static boolean hasSetted;

    public static void open(Context context, RnBundle rnBundle) {
        if (rnBundle.buzId != 1000) {  //1000认为是默认page，不用管
            setImgPath();
        }
        if (!ScriptLoadUtil.MULTI_DEBUG && !BundleManager.getInstance().isLoaded(rnBundle) && rnBundle.checkJSLoaded) { //单debug,没有加载,且要检查加载的，执行全新的BuzActivity
            BuzActivity.open(context, rnBundle);
        } else {
            // Any other case, such as checkJSLoaded false or a bundle that is already loaded,
            // shows the page in ExistsBuzActivity on the running instance.
            ExistsBuzActivity.open(context, rnBundle);
        }
    }

    private static void setImgPath() {
        if (ScriptLoadUtil.MULTI_DEBUG) { //如果是多bundle调试模式，它的图片获取方案与bundle方案一样
            return;
        }
        if (hasSetted) { //不加载多次
            return;
        }
        hasSetted = true;
        Logger.d("initAssert");
        RnHotUpdateApplication instance = RnHotUpdateApplication.getInstance();
        ReactInstanceManager reactInstanceManager = instance.getReactApplication().getReactNativeHost().getReactInstanceManager();
        String assetPath = "file://" + instance.getContext().getFilesDir() + File.separator + "bundles" + File.separator + "buzResources" + File.separator;
        Logger.d("path2" + assetPath);
        ScriptLoadUtil.setJsBundleAssetPath(reactInstanceManager.getCurrentReactContext(), assetPath);
    }


}
