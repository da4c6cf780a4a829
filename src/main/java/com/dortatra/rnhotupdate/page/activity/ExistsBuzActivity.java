/*
 * Shows a React Native component from a bundle on the already running React instance, with the
 * same edge-to-edge window setup as BuzActivity. open stores the bundle both in a static field and
 * in the Intent. getBundle copies it once into the instance, and the component name, buzId, close
 * events and key logging all read that copy. The page registers on the EventBus after creation and
 * unregisters on destroy, so the two close events can finish it by buzIndex.
 */
package com.dortatra.rnhotupdate.page.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.page.event.EventCloseBuzByBuzIndex;
import com.dortatra.rnhotupdate.page.event.EventCloseBuzExceptBuzIndex;
import com.dortatra.rnhotupdate.page.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已有实例的Activity
 */
public class ExistsBuzActivity extends ReactActivity implements IBuzActivity {
    private static String TAG =ExistsBuzActivity.class.getSimpleName();
    /**
     * Passed through a static field like BuzActivity, so the most recent open decides which bundle
     * a newly created page shows. The Intent holds it too, for a page recreated in a new process.
     */
    private static RnBundle rnBundleTemp = null;
    /**
     * Per-instance copy, filled on the first getBundle call. Once set, it no longer follows later
     * opens.
     */
    private RnBundle rnBundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the bundle before anything else, which fixes this page's copy early. The value
        // itself is not used further here.
        int buzId = getBundle().buzId;
        Window window = getWindow();

        // Drops translucent bars and lays content out under the status and navigation bars with
        // dark status bar icons. On Lollipop and later, the status bar is transparent and the
        // navigation bar white.
        window.clearFlags(0
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(uiOptions);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(0);
            window.setNavigationBarColor(Color.WHITE);
        }
        Logger.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        // Registered only after super.onCreate, so close events reach a page whose React delegate
        // already exists.
        EventBus.getDefault().register(this);

    }


    //已经存在
    static public void open(Context context, RnBundle rnBundle) {
        Intent intent = new Intent(context, ExistsBuzActivity.class);

        rnBundleTemp = rnBundle;
        intent.putExtra("rnBundle", rnBundle);
        Logger.d(TAG,"open");
        // Android requires a new task when an activity is started from a context that is not an
        // Activity, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getBuzId() {
        int buzId = getBundle().buzId;
        Logger.d(TAG,"getBuzId "+(buzId));
        return buzId;
    }

    @Override
    public RnBundle getBundle() {
        if (rnBundle == null) {
            // The static bundle wins whenever one is set, and nothing here clears it. The Intent
            // extra is read only when no open has run in this process.
            rnBundle = rnBundleTemp == null && getIntent() != null ? (RnBundle) getIntent().getSerializableExtra("rnBundle") : rnBundleTemp;
        }
        return rnBundle;
    }

    @Override
    protected String getMainComponentName() {
        Logger.d("getMainComponentName");
        RnBundle bundle = getBundle();
        // A null bundle means open was not called first; failing here stops the delegate from
        // starting with no component. While the delegate is built there is no Intent yet, so a
        // page recreated in a new process gets null and is asked again when the page starts.
        if (bundle == null && getIntent() != null) {
            throw new RuntimeException("这里要报错了，错误原因要看之前的报错信息|The reason for the error depends on the previous error information");
        }
        return bundle == null ? null : bundle.bundleName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The root view supports gesture handling. The component name is looked up again through
        // this activity rather than reused from the constructor argument.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(ExistsBuzActivity.this);
            }

            @Override
            public String getMainComponentName() {
                return ExistsBuzActivity.this.getMainComponentName();
            }
        };
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseBuzByBuzIndex(EventCloseBuzByBuzIndex event) {
        Logger.d("onEventCloseBuzByBuzIndex this.buzIndex=" + getBundle().buzIndex + "    event.buzIndex=" + event.buzIndex);
        // Every open page gets the event. For event.buzIndex 3, only pages whose bundle has
        // buzIndex 3 finish, and finish runs on the main thread.
        if (event.buzIndex == getBundle().buzIndex) {
            finish();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseBuzExceptBuzIndex(EventCloseBuzExceptBuzIndex event) {
        Logger.d("onEventCloseBuzExceptBuzIndex this.buzIndex=" + getBundle().buzIndex + "    event.buzIndex=" + event.buzIndex);
        //与当前不匹配,则结束
        if (event.buzIndex != getBundle().buzIndex) {
            finish();
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes the key to ReactActivity and returns its answer unchanged. The log only adds the
        // bundle's tag.
        boolean isExecuted = super.onKeyDown(keyCode, event);
        Logger.d("tag=" + getBundle().tag+"onKeyDown keyCode="+keyCode +"   isExecuted="+isExecuted);
        return isExecuted;
    }

}
