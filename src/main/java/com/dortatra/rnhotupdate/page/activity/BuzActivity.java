package com.dortatra.rnhotupdate.page.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.AsyncReactActivity;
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

public class BuzActivity extends AsyncReactActivity implements IBuzActivity {

    private static RnBundle rnBundleTemp;
    private RnBundle rnBundle=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and system UI visibility are set before super.onCreate so the React root
        // view is laid out edge to edge from the start.
        Window window = getWindow();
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
        // Registered after super.onCreate and unregistered in onDestroy; registering twice would
        // make EventBus throw.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }

    static public void open(Context context, RnBundle rnBundle) {
        Logger.json("BuzActivity.open ", rnBundle);
        Intent intent = new Intent(context, BuzActivity.class);
        // The bundle is handed over through a static field, so the last call to open before the
        // activity is created wins; two quick opens can both show the second bundle. The Intent
        // holds it too, for a page that the system recreates in a new process.
        rnBundleTemp = rnBundle;
        intent.putExtra("rnBundle", rnBundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // Uses the gesture-handler root view so gesture components inside the bundle receive
        // touches.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(BuzActivity.this);
            }

            @Override
            public String getMainComponentName() {
                return BuzActivity.this.getMainComponentName();
            }
        };
    }


    @Override
    protected String getMainComponentName() {
        // Called while the delegate is built and again when it starts the page. In a page that the
        // system recreated, open was not called, so there is no bundle until the Intent is there.
        RnBundle bundle = getBundle();
        return bundle == null ? null : bundle.bundleName;
    }

    @Override
    public int getBuzId() {

        return getBundle().buzId;
    }

    @Override
    public RnBundle getBundle() {
        // Copies the static bundle once on first access, so later opens do not change the bundle
        // of an activity that already read it. Without one (a new process) the Intent's is used.
        if (rnBundle == null) {
            rnBundle = rnBundleTemp == null && getIntent() != null ? (RnBundle) getIntent().getSerializableExtra("rnBundle") : rnBundleTemp;
        }
        return rnBundle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCloseBuzByBuzIndex(EventCloseBuzByBuzIndex event) {
        Logger.d("onEventCloseBuzByBuzIndex this.buzIndex=" + getBundle().buzIndex + "    event.buzIndex=" + event.buzIndex);
        // Closes only the page whose buzIndex equals the event's.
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
}
