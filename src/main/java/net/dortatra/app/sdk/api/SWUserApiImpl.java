/*
 * Runs the account calls against the /user endpoints and keeps the session in step with them. The
 * three login paths (mobile, one-key and refresh token) share one success sequence. First the
 * request token is set. Then onLoginSuccess persists the access and refresh tokens, notifies
 * SWUserManager and starts the MQTT connection. Only after that is the caller answered. autoLogin
 * depends on the refresh token saved by an earlier login. logout undoes the session by blanking
 * both stored tokens, clearing SWHttpRequest.token and disconnecting MQTT.
 */
package net.dortatra.app.sdk.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dortatra.app.sdk.bean.SWJtiModel;
import net.dortatra.app.sdk.bean.SWUser;
import net.dortatra.app.sdk.bean.SWVerificationType;
import net.dortatra.app.sdk.helper.SharedPreferencesHelper;
import net.dortatra.app.sdk.managers.SWUserManager;
import net.dortatra.app.sdk.mqtt.MQTTController;
import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

public class SWUserApiImpl implements SWUserApi {

    private final static String TAG = SWUserApiImpl.class.getSimpleName();
    /**
     * Sent as the "status" field by every login path, including autoLogin.
     */
    public static final String LOGIN_STATUS = "";

    /**
     * The enum constant names serve as the SharedPreferences keys. onLoginSuccess writes both,
     * autoLogin reads the refresh key and logout blanks both, so all three must use these same
     * keys.
     */
    String keyAccessToken = SharedPreferencesHelper.KEY.accessToken.name();
    String keyRefreshToken = SharedPreferencesHelper.KEY.refreshToken.name();



    @Override
    public void signUp(String mobile, String password, String verificationCode, Map<String, Object> extras,
                       final INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("verificationCode", verificationCode);
        params.put("type", "1");

        // Extras are copied after the fixed fields, so an extra with a key such as "type" or
        // "mobile" replaces the fixed value. A null extra value becomes the text "null".
        if (extras != null) {
            Set<String> keySet = extras.keySet();
            for (String key : keySet) {
                params.put(key, extras.get(key) + "");
            }
        }

        SWHttpRequest.post("/user/open/register", params, Boolean.class, back);
    }

    @Override
    public void loginWithMobile(String mobile, String password, String verificationCode, String unlockType, Map<String, Object> extras,
                                final INetCallBack<SWJtiModel> callback) {
        final INetCallBack<SWJtiModel> innerCallback;

        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("vcode", verificationCode);
        params.put("unlockType", unlockType);
        params.put("status", LOGIN_STATUS);

        if (extras != null) {
            Set<String> keySet = extras.keySet();
            for (String key : keySet) {
                params.put(key, extras.get(key) + "");
            }
        }

        // The order matters: updateToken runs first, then onLoginSuccess, and the caller is
        // answered last. So by the time callback.onResponse runs, the tokens are saved and the
        // MQTT connect call has been made.
        innerCallback = new INetCallBack<SWJtiModel>() {
            @Override
            public void onResponse(SWJtiModel data) {
                SWApiImpl.getInstance().getRequest().updateToken(data.getAccessToken());
                onLoginSuccess(data);
                callback.onResponse(data);
            }

            @Override
            public void onError(Exception exception, int code) {
                callback.onError(exception, code);
            }
        };

        SWHttpRequest.post("/user/open/login", params, false, SWJtiModel.class, innerCallback);
    }


    @Override
    public void loginOneKeyWithToken(String token, int encryptionType, Map<String, Object> extras,
                                     final INetCallBack callback) {
        Logger.d(TAG,"loginOneKeyWithToken");
        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("encryptionType", String.valueOf(encryptionType));
        params.put("status", LOGIN_STATUS);

        if (extras != null) {
            Set<String> keySet = extras.keySet();
            for (String key : keySet) {
                params.put(key, extras.get(key) + "");
            }
        }

        // The caller's raw callback receives the SWJtiModel only after the same token update and
        // onLoginSuccess steps as in loginWithMobile. Errors are logged with their code and then
        // passed on.
        final INetCallBack<SWJtiModel> innerCallback = new INetCallBack<SWJtiModel>() {
            @Override
            public void onResponse(SWJtiModel data) {
                SWApiImpl.getInstance().getRequest().updateToken(data.getAccessToken());
                onLoginSuccess(data);
                callback.onResponse(data);
            }

            @Override
            public void onError(Exception exception, int code) {
                Logger.d(TAG,"loginOneKeyWithToken onError code = "+code);
                callback.onError(exception, code);
            }
        };

        SWHttpRequest.post("/user/open/mobile/loginByCmi", params, false, SWJtiModel.class, innerCallback);
    }
    
    /**
     * Both tokens are handed to SharedPreferencesHelper in a single save call. SWUserManager is
     * told of the login before MQTT connects using the uin and the new access token.
     */
    private void onLoginSuccess(SWJtiModel data) {
        // save tokens
        Map<String, String> map = new HashMap<>();
        map.put(keyAccessToken, data.getAccessToken());
        map.put(keyRefreshToken, data.getRefreshToken());
        SharedPreferencesHelper.getInstance().save(map);

        SWUserManager.getInstance().onLogin(data);

        MQTTController.getInstance().connect(data.getUin(), data.getAccessToken());
    }

    @Override
    public void getUserInfo(final INetCallBack<SWUser> callback) {
        Map<String, String> params = null;
        SWHttpRequest.get("/user/info", params, SWUser.class, callback);
    }

    @Override
    public void updateUserInfo(Map<String, String> params, INetCallBack<SWUser> callback) {
        SWHttpRequest.post("/user/modify", params, SWUser.class, callback);
    }

    @Override
    public void resetPassword(String password, String mobile, String verificationCode, INetCallBack<Boolean> back) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("vcode", verificationCode);
        SWHttpRequest.post("/user/open/password/reset", params, Boolean.class, back);
    }

    @Override
    public void autoLogin(final INetCallBack<SWJtiModel> callback) {
        Logger.d("exec autoLogin");
        // A refresh token that is null or empty, as after logout has blanked it, fails at once
        // through onError with code -1, and no request is sent.
        String refreshToken = SharedPreferencesHelper.getInstance().get(keyRefreshToken);
        if (TextUtils.isEmpty(refreshToken)) {
            callback.onError(new RuntimeException("refreshToken is null"), -1);
            Logger.d("exec refreshToken null");
            return;
        }
        Logger.d("exec refreshToken");
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", refreshToken);
        params.put("status", LOGIN_STATUS);

        INetCallBack<SWJtiModel> innerCallback = new INetCallBack<SWJtiModel>() {
            @Override
            public void onResponse(SWJtiModel data) {
                SWApiImpl.getInstance().getRequest().updateToken(data.getAccessToken());
                onLoginSuccess(data);
                callback.onResponse(data);
            }

            @Override
            public void onError(Exception exception, int code) {
                callback.onError(exception, code);
            }
        };

        // The refresh token itself is the credential here. A successful response is handled
        // exactly like a fresh login, replacing both stored tokens.
        SWHttpRequest.get("/user/open/refreshToken", params, false, SWJtiModel.class, innerCallback);
    }

    @Override
    public void getVerificationCode(String mobile, SWVerificationType type, INetCallBack<String> back) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // type must be non-null, since getCode() is read while building the map.
        map.put("type", ""+type.getCode());
        SWHttpRequest.get("/user/open/vcode/get", map, String.class, back);
    }

    @Override
    public void logout() {
        // The tokens are overwritten with empty strings rather than removed, and
        // SWHttpRequest.token is cleared directly. Nothing is sent to the server, and MQTT is
        // disconnected last.
        Map<String, String> map=new HashMap<>();
        map.put(keyAccessToken, "");
        map.put(keyRefreshToken, "");
        SWHttpRequest.token = null;
        SharedPreferencesHelper.getInstance().save(map);

        MQTTController.getInstance().disConnect();
    }
}
