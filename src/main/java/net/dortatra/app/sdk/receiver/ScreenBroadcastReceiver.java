/*
 * Logs every broadcast action it receives, then logs a second, fixed label when the action is
 * screen off, screen on or user present; any other action gets only the first log line.
 */
package net.dortatra.app.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dortatra.app.sdk.utils.Logger;

public class ScreenBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.e("广播Action = " + action);
        if (action.equals("android.intent.action.SCREEN_OFF"))
        {
            Logger.e("锁屏");
        }
        else if (action.equals("android.intent.action.SCREEN_ON"))
        {
            Logger.e("解锁");

        }
        else if (action.equals("android.intent.action.USER_PRESENT"))
        {
            Logger.e("开屏");

        }
    }
}
