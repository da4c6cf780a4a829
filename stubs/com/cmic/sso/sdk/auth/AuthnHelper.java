// Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk, not served): see README.
// There is no operator network to sign in through here, so every token request answers, on the
// main thread as the SDK does, with a failure that carries no token.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;
    private String appId;
    private long timeOut;
    private boolean debugMode;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(String appId, String appKey) {
        this.appId = appId;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public void getTokenImp(String authType, final TokenListener listener, boolean isAsync) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", "-1");
            result.put("desc", "one-key sign-in is not available");
            result.put("authType", authType);
            result.put("appId", appId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        });
    }
}
