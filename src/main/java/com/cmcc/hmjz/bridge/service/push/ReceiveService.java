/*
 * Receives the push SDK's intent-service callbacks and passes what the app uses to the React
 * Native side. Pass-through message payloads are decoded to text and stored on
 * SNPushNotificationCenter. The client id is stored the same way when it arrives. A notification
 * click emits the "didReceivePushData" event after a delay. The other callbacks do nothing.
 */
package com.cmcc.hmjz.bridge.service.push;

import android.content.Context;
import android.util.Log;

import com.cmcc.hmjz.bridge.common.SNPushNotificationCenter;
import com.cmcc.hmjz.bridge.common.UtilsModule;
import com.cmcc.hmjz.utils.HandlerUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 */
public class ReceiveService extends GTIntentService {
    String TAG = "ReceiveService";

    /**
     * 处理透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();

        // Decodes with the platform default charset, which is UTF-8 on Android.
        String data = new String(payload);
        Log.i(TAG, "onReceiveMessageData " + data);
        // Overwrites the previous value, so only the latest payload is kept.
        SNPushNotificationCenter.ntfctJson = data;
    }

    /**
     * 接收 cid
     */
    @Override
    public void onReceiveClientId(Context context, String cid) {
        Log.i(TAG, "onReceiveClientId -> clientid = " + cid);

        SNPushNotificationCenter.ClientID = cid;
    }

    /**
     * clientId离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             GTNotificationMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
        // The event fires 500 ms after the click via HandlerUtil. Its body is an empty string, so
        // the message data is not sent with it.
        HandlerUtil.getInstance().delay(new Runnable() {
            @Override
            public void run() {
                UtilsModule.sendEvent("didReceivePushData", "");
            }
        }, 500);
    }

    /**
     * 接收服务器返回的service id信息
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

}
