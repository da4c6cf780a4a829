/*
 * The React delegate is built at construction, but its onCreate is held back until the bundle's
 * script has loaded. Lifecycle and key events are passed to it from the start. A failed load
 * finishes the activity. A successful load tells BundleManager and then starts the delegate on the
 * UI thread.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dortatra.rnhotupdate.core.BundleManager;
import com.dortatra.rnhotupdate.core.LoadScriptListener;
import com.dortatra.rnhotupdate.core.PreLoadScript;
import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.page.activity.IBuzActivity;
import com.dortatra.rnhotupdate.page.utils.Logger;
import com.facebook.react.bridge.ReactContext;

/**
 * A React page whose bundle is loaded first: it waits for (or creates) the shared React context,
 * loads the script of its IBuzActivity bundle through PreLoadScript, and starts the component once
 * the script is in.
 */
public abstract class AsyncReactActivity extends Activity {

    public enum ScriptType {
        ASSET, FILE, NETWORK, ASSERT_ZIP
    }

    private final ReactActivityDelegate mDelegate;

    protected AsyncReactActivity() {
        // Runs in the superclass constructor, so overrides of getMainComponentName or
        // createReactActivityDelegate must not rely on subclass fields, which are not set yet.
        mDelegate = createReactActivityDelegate();
    }

    protected String getMainComponentName() {
        // Null unless a subclass overrides it.
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        // If a context already exists, the script loads at once; otherwise loading waits for the
        // context event below.
        if (reactInstanceManager.getCurrentReactContext() != null) {
            loadScript();
            return;
        }
        reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                // The listener removes itself first so that a later re-created context does not
                // load the script again.
                reactInstanceManager.removeReactInstanceEventListener(this);
                loadScript();
            }
        });
        // The listener is registered before this check, so even a context that is created quickly
        // still reaches it. Creation starts only if nothing has begun it already.
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    private ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    private void loadScript() {
        // The subclass must also implement IBuzActivity, or this cast throws ClassCastException.
        final RnBundle rnBundle = ((IBuzActivity) this).getBundle();
        new PreLoadScript().loadScript(this, getReactNativeHost(), new LoadScriptListener() {
            @Override
            public void onLoadComplete(boolean success, String path, String msg, int code) {
                if (!success) {
                    Logger.e("AsyncReactActivity load script fail buzId=" + rnBundle.buzId + " msg=" + msg + " code=" + code);
                    // The delegate is never started, so the page closes without a React view.
                    finish();
                    return;
                }
                BundleManager.getInstance().onLoadSuccess(rnBundle);
                // The delegate starts on the UI thread. isFinishing skips it when the page was
                // closed while the script loaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // Passing null means the React view starts fresh and ignores any saved
                            // instance state.
                            mDelegate.onCreate(null);
                        }
                    }
                });
            }
        }, rnBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls reach the delegate even before its onCreate has run.
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate sees the key first; the activity's default handling runs only when the
        // delegate does not consume it.
        return mDelegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
