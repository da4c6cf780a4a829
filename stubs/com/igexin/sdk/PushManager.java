// Stand-in for Getui (com.igexin; not served): see README. There is no push server: initialize
// starts the push service and makes this device's client id once (kept across runs); what a run
// hands over (deliverMessage, deliverNotification, clickNotification) reaches the app's
// GTIntentService as the SDK delivers it, by starting that service with the event.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {
    private static PushManager sInstance;
    private Context mContext;
    private Class<? extends GTIntentService> mIntentService;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /** The service pid, client id and online state reach the intent service after the call returns. */
    public void initialize(Context context, Class<? extends PushService> pushService) {
        mContext = context.getApplicationContext();
        mContext.startService(new Intent(mContext, pushService));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = mContext.getSharedPreferences("getui", Context.MODE_PRIVATE);
                String cid = prefs.getString("cid", null);
                if (cid == null) {
                    cid = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("cid", cid).apply();
                }
                deliver(GTIntentService.EVENT_PID, Process.myPid());
                deliver(GTIntentService.EVENT_CLIENT_ID, cid);
                deliver(GTIntentService.EVENT_ONLINE_STATE, true);
            }
        });
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        mIntentService = intentService;
    }

    /** A pass-through message the push server would send. */
    public void deliverMessage(byte[] payload) {
        deliver(GTIntentService.EVENT_MESSAGE_DATA, new GTTransmitMessage(payload));
    }

    /** A notification the push server would send, arriving. */
    public void deliverNotification() {
        deliver(GTIntentService.EVENT_NOTIFICATION_ARRIVED, new GTNotificationMessage());
    }

    /** The user taps that notification. */
    public void clickNotification() {
        deliver(GTIntentService.EVENT_NOTIFICATION_CLICKED, new GTNotificationMessage());
    }

    /** Starts the app's intent service with the event; nothing before initialize and registration. */
    private void deliver(int event, Serializable value) {
        if (mContext != null && mIntentService != null) {
            mContext.startService(new Intent(mContext, mIntentService)
                    .putExtra(GTIntentService.EXTRA_EVENT, event).putExtra(GTIntentService.EXTRA_VALUE, value));
        }
    }
}
