package net.dortatra.app.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dortatra.app.sdk.utils.Logger;

/**
 * Logs the network changes SWIotSDK registers it for; MQTTManager reconnects on its own after a
 * lost connection.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without an action logs "null", since string concatenation accepts a null.
        Logger.e("网络广播Action = " + intent.getAction());
    }
}
