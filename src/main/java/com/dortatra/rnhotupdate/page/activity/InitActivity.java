/*
 * Launch page that loads native libraries, makes sure the shared React instance has a context, and
 * then opens the buzId 1000 page bundled in the assets through BuzOpen before finishing itself.
 * Opening waits for the React context only when its creation has not begun yet.
 */
package com.dortatra.rnhotupdate.page.activity;

import android.os.Bundle;

import com.facebook.react.AsyncReactActivity;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.core.ScriptLoadUtil;
import com.dortatra.rnhotupdate.page.RnHotUpdateApplication;
import com.dortatra.rnhotupdate.page.utils.AppTimeHelper;
import com.dortatra.rnhotupdate.page.utils.Logger;

public class InitActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppTimeHelper.log("InitActivity onCreate a");
        super.onCreate(savedInstanceState);
        Logger.d("App start isDebug:" + ScriptLoadUtil.MULTI_DEBUG);
        AppTimeHelper.log("InitActivity onCreate c");
        startMainActivity();

    }

    private void startMainActivity() {

        Logger.d("startMainActivity");
        RnHotUpdateApplication.getInstance().soLoad();
        AppTimeHelper.log("RN Runtime Environment Load Begin");
        //提前加载React运行环境
        ReactInstanceManager reactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            // The listener fires once the context is ready, opens the page and removes itself, so
            // a later context rebuild does not open the page again.
            reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    AppTimeHelper.log("RN Runtime Environment Load Finish");
                    openMainPage();
                    reactInstanceManager.removeReactInstanceEventListener(this);
                }
            });
            reactInstanceManager.createReactContextInBackground();
        } else {
            openMainPage();
        }
    }

    private void openMainPage() {
        Logger.d("openMainPage");
        RnBundle rnBundle = new RnBundle();
        rnBundle.scriptType = AsyncReactActivity.ScriptType.ASSET;
        rnBundle.bundleFileName = "buz1000.android.bundle";
        rnBundle.bundleFilePath = "buz1000.android.bundle";
        rnBundle.bundleName = "sw_bundle_buz1000";
        rnBundle.buzId = 1000;
        // With checkJSLoaded false, BuzOpen always sends this bundle to ExistsBuzActivity, and
        // buzId 1000 skips the asset path setup.
        rnBundle.checkJSLoaded = false;
        AppTimeHelper.log("Begin Open Second Activity");
        BuzOpen.open(InitActivity.this, rnBundle);
        // Turns off the transition animation. Finishing keeps this launch page out of the back
        // stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
