/*
 * Turns the lifecycle of each activity implementing IBuzActivity into "nativePageStatus" events
 * for React Native: create, resume, pause and destroy become open, focus, blur and close for that
 * page's bundle. Start and stop change a shared count of visible pages, skipping buzId 1000. An
 * appActive or appBackground status event is sent only when that count crosses zero. One shared
 * instance holds the count, so all pages must report through it.
 */
package com.dortatra.rnhotupdate.page.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.dortatra.rnhotupdate.core.RnBundle;
import com.dortatra.rnhotupdate.page.utils.Logger;
import com.cmcc.hmjz.utils.RNEvent;

public class BuzActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {



    /**
     * Single shared instance. The count and the foreground flag live here, so a second instance
     * would keep a separate count.
     */
    private static BuzActivityLifecycleCallback instance = new BuzActivityLifecycleCallback();

    public static BuzActivityLifecycleCallback getInstance() {
        return instance;
    }

    /**
     * Number of started, not yet stopped pages whose buzId is not 1000. Android starts the next
     * activity before stopping the previous one, so the count stays above zero while moving
     * between pages.
     */
    public int count = 0;
    boolean isForeground = false;  //是否是前台状态

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (!(activity instanceof IBuzActivity)) {
            return;
        }
        IBuzActivity buzActivity = (IBuzActivity) activity;
        sendEvent(buzActivity.getBundle(), "open");


    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!(activity instanceof IBuzActivity)) {
            return;
        }
        IBuzActivity buzActivity = (IBuzActivity) activity;
        if (buzActivity.getBuzId() != 1000) {
            count++;
            isForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!(activity instanceof IBuzActivity)) {
            return;
        }
        IBuzActivity buzActivity = (IBuzActivity) activity;
        sendEvent(buzActivity.getBundle(), "focus");
    }

    /**
     * Sends a status event only when the state changes. A count going from 0 to 1 emits appActive,
     * 1 to 2 and 2 to 1 emit nothing, and 1 to 0 emits appBackground.
     */
    private void isForeground() {

        boolean foreground = count > 0;
        if (foreground == isForeground) {
            return;
        } else {
            isForeground = foreground;
        }
        WritableMap writableMap = Arguments.createMap();
        if (isForeground) {
            writableMap.putString("status", "appActive");
        } else {
            writableMap.putString("status", "appBackground");
        }
        Logger.d("sendEvent：" ,writableMap.getString("status"));
        RNEvent.emit("nativePageStatus", writableMap);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!(activity instanceof IBuzActivity)) {
            return;
        }
        IBuzActivity buzActivity = (IBuzActivity) activity;
        sendEvent(buzActivity.getBundle(), "blur");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!(activity instanceof IBuzActivity)) {
            return;
        }
        IBuzActivity buzActivity = (IBuzActivity) activity;
        if (buzActivity.getBuzId() != 1000) {
            count--;
            isForeground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!(activity instanceof IBuzActivity)) {
            return;
        }
        IBuzActivity buzActivity = (IBuzActivity) activity;
        sendEvent(buzActivity.getBundle(), "close");
    }


    private void sendEvent(RnBundle rnBundle, String status) {
        int buz = rnBundle.buzId;
        // The tag, or the buzId when there is no tag, is used only for the log. The event itself
        // carries buzId, status and tag as separate fields.
        Object msg = rnBundle.tag == null ? buz : rnBundle.tag;
        Logger.d("sendEvent：buz" + msg+"   "+status);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("buzId", buz);
        writableMap.putString("status", status);
        writableMap.putString("tag", rnBundle.tag);
        RNEvent.emit("nativePageStatus", writableMap);
    }
}
