/*
 * Static wrapper over the Tencent XG push SDK that turns SDK debug output on or off, registers the
 * device for push, and returns the device token. registerPush first gives SNPushNotificationCenter
 * a token provider, then starts registration, whose result is only logged.
 */
package com.dortatra.tpns;

import android.content.Context;
import android.util.Log;

import com.cmcc.hmjz.bridge.common.SNPushNotificationCenter;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class TPNS {
    public static void setDebugAble(Context context, boolean debugAble) {
        XGPushConfig.enableDebug(context, debugAble);
    }

    public static void registerPush(final Context context) {
        SNPushNotificationCenter.setTokenProvider(new SNPushNotificationCenter.ITokenProvider() {
            @Override
            public String getToken() {
                // The token is read from XGPushConfig on every call rather than held, so the
                // provider returns whatever value the SDK holds at that moment.
                return XGPushConfig.getToken(context);
            }
        });
        // Success and failure are only written to the log under "TPush"; nothing is returned or
        // passed on to the caller.
        XGPushManager.registerPush(context,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush", "注册成功，设备token为：" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
    }

    public static String getToken(Context context) {
        return XGPushConfig.getToken(context);
    }
}
