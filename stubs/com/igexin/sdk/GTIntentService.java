// Stand-in for Getui (com.igexin; not served): see README. The app's receiving service: PushManager
// starts it with one event per intent, and it hands the event to the callback the app overrides.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_EVENT = "gt_event";
    static final String EXTRA_VALUE = "gt_value";
    static final int EVENT_PID = 1;
    static final int EVENT_CLIENT_ID = 2;
    static final int EVENT_MESSAGE_DATA = 3;
    static final int EVENT_ONLINE_STATE = 4;
    static final int EVENT_NOTIFICATION_ARRIVED = 5;
    static final int EVENT_NOTIFICATION_CLICKED = 6;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Context context = getApplicationContext();
            switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
                case EVENT_PID:
                    onReceiveServicePid(context, intent.getIntExtra(EXTRA_VALUE, 0));
                    break;
                case EVENT_CLIENT_ID:
                    onReceiveClientId(context, intent.getStringExtra(EXTRA_VALUE));
                    break;
                case EVENT_MESSAGE_DATA:
                    onReceiveMessageData(context, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
                    break;
                case EVENT_ONLINE_STATE:
                    onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_VALUE, false));
                    break;
                case EVENT_NOTIFICATION_ARRIVED:
                    onNotificationMessageArrived(context, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
                    break;
                case EVENT_NOTIFICATION_CLICKED:
                    onNotificationMessageClicked(context, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_VALUE));
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
