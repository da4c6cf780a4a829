// Stand-in for Tencent push (TPNS, com.tencent.android.tpush; not served): see README. There is no
// push server: registering makes this device's token once (kept across runs) and answers with it.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    /** Answers on the main thread, after the call returns, as the SDK does. */
    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = XGPushConfig.getToken(context);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
                }
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
            }
        });
    }
}
