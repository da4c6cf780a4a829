/*
 * Bridges a native IoT SDK, a one-key mobile login helper and MQTT messaging into React Native as
 * the JS module "IotSDK". Each @ReactMethod forwards its arguments to the SDK singleton and
 * settles the JS promise from a callback. Most outcomes, failures included, are resolved as
 * strings built from the RESULT_* templates, so JS must read the code inside the string;
 * requestHttp alone rejects on error. A static token is set by every successful login and cleared
 * by logout. An MQTT receiver registered in the constructor pushes incoming messages, token errors
 * and state changes to JS as events.
 */
package com.cmcc.hmjz.bridge.iotsdk;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.utils.RNEvent;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dortatra.app.sdk.SWIotSDK;
import net.dortatra.app.sdk.api.SWApi;
import net.dortatra.app.sdk.bean.SWFamily;
import net.dortatra.app.sdk.bean.SWJtiModel;
import net.dortatra.app.sdk.mqtt.IMQTTMsgReceiver;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.userMobile.UserMobileConstant;
import net.dortatra.app.sdk.utils.Logger;

/**
 * 原生iot sdk 供react native调用sdk方法
 */
public class IotSDKImpl extends ReactContextBaseJavaModule implements IotSDK {

    private static final String TAG = IotSDKImpl.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of the module; it starts as "" and becomes null
     * after logout.
     */
    private static String token = "";
    /**
     * The result value is inserted without quoting, so "true" gives {code: 200,result:true,msg:
     * 'success'}.
     */
    String RESULT_SUCCESS = "{code: 200,result:%s,msg: 'success'}";
    String RESULT_FAIL = "{code: %s, message: '%s'}";

    String RESULT_FAIL_D = "{status:%s,code: %s, message: '%s'}";
    private AuthnHelper mAuthnHelper;

    /**
     * Taken once from the singleton when the module is constructed and reused by every request
     * method.
     */
    SWApi api = SWIotSDK.getInstance().getApi();

    public IotSDKImpl(ReactApplicationContext reactContext) {
        super(reactContext);
        // Login helper setup and MQTT receiver registration both happen here, so events can reach
        // JS before any init call.
        initLoginSdk(reactContext);
        initMqttListener();
    }

    private void initLoginSdk(Context context) {
        Logger.d("IotSDKImpl initLoginSdk");
        mAuthnHelper = AuthnHelper.getInstance(context);
        // The timeout passed to the login helper is in milliseconds, so token requests are bounded
        // at 12 seconds.
        mAuthnHelper.setDebugMode(true);//开启调试模式
        mAuthnHelper.init(UserMobileConstant.NEW_APP_CLIENT_ID, UserMobileConstant.NEW_APP_CLIENT_KEY);
        mAuthnHelper.setTimeOut(12000);
    }

    @Override
    @ReactMethod
    public void init(String configUrl, Promise promise) {
        // Both init variants only hand configuration to the SDK singleton and resolve true
        // immediately, without waiting for anything the SDK does afterwards.
        ReactApplicationContext reactApplicationContext = getReactApplicationContext();
        SWIotSDK.getInstance().init(reactApplicationContext, configUrl);
        promise.resolve(true);
    }

    @Override
    @ReactMethod
    public void initWithUrl(String apiUrl, String mqttUrl, Promise promise) {
        ReactApplicationContext reactApplicationContext = getReactApplicationContext();
        SWIotSDK.getInstance().initWithUrl(reactApplicationContext, apiUrl, mqttUrl);
        promise.resolve(true);
    }

    @Override
    @ReactMethod
    public void initStatisticsSDK(String serverUrl, Promise promise) {
        Logger.d("initStatisticsSDK server: " + serverUrl);
        // Permissions are requested first, but AppContext.initSDKWithPermission runs at once,
        // whatever the user answers.
        initPermission();
        AppContext.initSDKWithPermission(serverUrl);
        promise.resolve(true);
    }


    private void initPermission() {
        Logger.d("initPermission enter..");
        // Runtime permission prompts only exist from Android 6.0 (API M); below that, permissions
        // are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getCurrentActivity() != null) {
            Logger.d("initPermission 2");

            String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Asked only while an activity is attached (none is while the app is in the
            // background). The request runs before the statistics SDK is initialised, but nothing
            // waits for the user's answer.
            ActivityCompat.requestPermissions(getCurrentActivity(), permission, 123);//123为权限的请求码

        }
    }

    /**
     * 初始化mqtt 监听消息
     */
    private void initMqttListener() {
        // Each callback turns its arguments into a map and emits it through RNEvent under a fixed
        // name: "mqttMessage", "mqttError" or "mqttStateDidChanged". JS listeners must subscribe
        // to exactly these names.
        IMQTTMsgReceiver mqttMsgReceiver = new IMQTTMsgReceiver() {
            @Override
            public void onReceive(String topic, String message) {
                Logger.mqttLog(TAG, "mqtt onReceive topic " + topic);

                WritableMap map = Arguments.createMap();
                map.putString("topic", topic);
                map.putString("message", message);
                RNEvent.emit("mqttMessage", map);
            }

            @Override
            public void onTokenError(int errorCode, String errorMsg) {
                Logger.d("mqtt onTokenError code=" + errorCode);
                WritableMap map = new WritableNativeMap();
                map.putInt("code", errorCode);
                map.putString("description", errorMsg);
                RNEvent.emit("mqttError", map);
            }

            @Override
            public void onStateChange(MQTT_STATE mqttState) {
                Logger.d("mqtt onStateChange state=" + mqttState);
                WritableMap map = new WritableNativeMap();
                map.putInt("state", mqttState.getState());
                map.putString("description", mqttState.getStateDescribe());
                RNEvent.emit("mqttStateDidChanged", map);
            }
        };
        // Registering the receiver again replaces the one the MQTT control held before.
        SWIotSDK.getInstance().getMqttControl().setMessageReceiver(mqttMsgReceiver);
    }

    @ReactMethod
    @Override
    public void setCommonHeaders(ReadableMap headers, Promise promise) {
        Logger.json("rn setCommonHeaders", headers);
        if(headers != null) {
            // toHashMap delivers JS numbers as Double, so a header value of 1 becomes the string
            // "1.0" after the concatenation below.
            HashMap<String, Object> params = headers.toHashMap();

            Map<String, String> head = new HashMap();

            Set<String> keys = params.keySet();
            String key = null;

            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                key = iterator.next();

                // Keys whose value is null are dropped rather than sent as empty headers.
                if (params.get(key) != null) {
                    head.put(key, "" + params.get(key));
                }
            }
            SWIotSDK.getInstance().setCommonHeaders(head);
        }
        // Resolves true even when headers is null and nothing was set.
        promise.resolve(true);
    }

    @Override
    @ReactMethod
    public void requestApi(String apiPath, String method, String params, String headers, boolean needToken, Promise promise) {
        Logger.d("requestApi method:" + method + " uri=" + apiPath);
        INetCallBack defCallback = getDefCallback(promise);
        // Underscores and hyphens are removed and the method is upper-cased, so "delete" becomes
        // "DELETE" and "_get" becomes "GET".
        String m = method.replace("_", "").replace("-", "").toUpperCase();
        api.getRequest().requestApi(apiPath, m, params, headers, needToken, String.class, defCallback);
    }

    @Override
    @ReactMethod
    public void requestHttp(String url, String method, String params, String headers, Promise promise) {
        Logger.d("requestHttp " + method);
        // Unlike the other request methods, this one passes the raw response body through
        // unchanged and rejects on error, with code "-1" and a formatted message.
        INetCallBack iNetCallBack = new INetCallBack<String>() {
            @Override
            public void onResponse(String obj) {
                promise.resolve(obj);
            }

            @Override
            public void onError(Exception e, int code) {
                promise.reject("-1", String.format(RESULT_FAIL, code, e.getMessage()));
            }

            @Override
            public void onError(Exception e, int code, int status) {
                promise.reject("-1", String.format(RESULT_FAIL_D, status, code, e.getMessage()));
            }
        };

        String m = method.replace("_", "").replace("-", "").toUpperCase();
        api.getRequest().requestHttp(url, m, params, headers, iNetCallBack);
    }

    /**
     * Flattens a JS map into string values: nested maps and arrays become JSON text, booleans
     * become "true"/"false", and null becomes "".
     */
    private Map<String, String> getMap(ReadableMap rm) {
        if (rm == null)
            return null;

        try {
            Logger.d("getMap:");
            Logger.d("getMap:" + JSON.toJSONString(rm));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReadableMapKeySetIterator iter = rm.keySetIterator();
        String key = null;
        Map<String, String> map = new HashMap<String, String>();
        while (iter.hasNextKey()) {

            key = iter.nextKey();
            ReadableType type = rm.getType(key);

            switch (type) {
                case Map:
                    map.put(key, JSON.toJSONString(rm.getMap(key).toHashMap()));
                    break;
                case Array:
                    map.put(key, JSON.toJSONString(rm.getArray(key).toArrayList()));
                    break;
                case Number:
                    // Numbers up to Integer.MAX_VALUE are rendered from getInt. Larger ones are
                    // rendered from the double through BigDecimal, so 3000000000 becomes
                    // "3000000000" instead of an overflowed int.
                    String v = "" + rm.getInt(key);

                    double d = rm.getDouble(key);
                    if (d > 2147483647) {
                        BigDecimal b = new BigDecimal(d);
                        v = b.toString();
                    }

                    map.put(key, "" + v);
                    break;
                case String:
                    map.put(key, rm.getString(key));
                    break;
                case Boolean:
                    map.put(key, rm.getBoolean(key) ? "true" : "false");
                    break;
                case Null:
                    map.put(key, "");
                    break;
                default:
                    break;
            }
        }

        return map;
    }


    @Override
    @ReactMethod
    public void uploadFile(String apiPath, String filePath, String urlParams, String params, String fileMediaType, String fileParamName, String fileName, Promise promise) {
        Logger.d(String.format("uploadFile uri=%s,fileUri=%s,urlParams=%s,formParams=%s,mediaType=%s,fileParamName=%s,fileParamsValue=%s",
                apiPath, filePath, urlParams, params, fileMediaType, fileParamName, fileName));
        INetCallBack defCallback = getDefCallback(promise);
        api.getRequest().uploadFile(apiPath, filePath, fileMediaType, fileParamName, fileName, urlParams, params, defCallback);
    }

    /**
     * Builds the shared callback for requestApi and uploadFile. Bodies that already look like an
     * API envelope pass through; anything else is wrapped in a template. Errors are resolved,
     * never rejected.
     */
    private INetCallBack getDefCallback(final Promise promise) {
        return new INetCallBack<String>() {
            @Override
            public void onResponse(String s) {

                String result = s;
                // A plain body such as ok is wrapped into {code: 200,result:ok,msg: 'success'},
                // while {"code":0,"msg":"x"} is returned unchanged.
                if (!isJson(s)) {
                    result = String.format(RESULT_SUCCESS, result);
                }
                promise.resolve(result);

            }

            @Override
            public void onResponse(String result, String s) {
                // When the second string is null, this falls back to the one-argument path and its
                // wrapping rule; otherwise the second string is resolved as is.
                if (s == null) {
                    this.onResponse(result);
                    return;
                }
                promise.resolve(s);

            }

            @Override
            public void onError(Exception e, int code) {
                String errorMsg = e.getMessage();
                String result = errorMsg;
                // When the exception message is already an envelope it is forwarded as the result;
                // otherwise code and message are formatted into RESULT_FAIL.
                if (!isJson(errorMsg)) {
                    result = String.format(RESULT_FAIL, code, errorMsg);
                }
                promise.resolve(result);
            }

            @Override
            public void onError(Exception e, int code, int status) {
                String errorMsg = e.getMessage();
                String result = errorMsg;
                if (!isJson(errorMsg)) {
                    result = String.format(RESULT_FAIL_D, status, code, errorMsg);
                }

                promise.resolve(result);
            }


            // Returns true only for a JSON object that has "code" plus at least one of "message",
            // "msg" or "result". Any parse failure counts as false.
            private boolean isJson(String text) {
                try {
                    JSONObject jo = JSONObject.parseObject(text);
                    return jo.containsKey("code") && (jo
                            .containsKey("message") || jo
                            .containsKey("msg") || jo.containsKey("result"));
                } catch (Exception e) {

                }
                return false;
            }
        };
    }


    @Override
    @ReactMethod
    public void login(String mobile, String password, String verificationCode, String unlockType, ReadableMap extra, Promise promise) {
        Logger.d("login");
        // All three login entry points share getLoginCallback, so each of them stores the token
        // and triggers the family query on success.
        INetCallBack loginCallback = getLoginCallback(promise);
        api.getUserApi().loginWithMobile(mobile, password, verificationCode, unlockType, extra.toHashMap(), loginCallback);

    }

    @ReactMethod
    @Override
    public void loginOneKeyWithToken(final String oneKeyToken, int encryptionType, ReadableMap extra, final Promise promise) {
        Logger.d(TAG, "loginOneKeyWithToken");
        INetCallBack loginCallback = getLoginCallback(promise);
        api.getUserApi().loginOneKeyWithToken(oneKeyToken, encryptionType, extra.toHashMap(), loginCallback);
    }


    @Override
    @ReactMethod
    public void autoLogin(final Promise promise) {

        Logger.d("autoLogin");
        INetCallBack loginCallback = getLoginCallback(promise);
        api.getUserApi().autoLogin(loginCallback);

    }


    @Override
    @ReactMethod
    public void logout(Promise promise) {
        Logger.d("logout");
        // The token is cleared and success resolved before the SDK logout call, so JS sees success
        // whatever that call does.
        token = null;

        String result = String.format(RESULT_SUCCESS, true);
        promise.resolve(result);

        api.getUserApi().logout();
    }

    @ReactMethod
    @Override
    public void doOneKeyLogin(final Promise promise) {
        Logger.d("doOneKeyLogin");
        // The listener resolves the helper's JSON result as a string; this method never rejects,
        // so JS must inspect the returned object.
        TokenListener mTokenListener = new TokenListener() {
            @Override
            public void onGetTokenComplete(org.json.JSONObject jsonObject) {
                promise.resolve(jsonObject.toString());
            }
        };
        mAuthnHelper.getTokenImp("3", mTokenListener, true);
    }

    /**
     * @return 登陆回调
     */
    private INetCallBack getLoginCallback(final Promise promise) {
        // On success the callback keeps only the user's uin and phone number for JS, stores the
        // access token in the static field, and resolves before starting the family query.
        return new INetCallBack<SWJtiModel>() {
            @Override
            public void onResponse(SWJtiModel jtiModel) {

                Map<String, String> map = new HashMap<>();
                map.put("uin", "" + jtiModel.getUin());
                map.put("mobile", "" + jtiModel.getPhoneNum());

                token = jtiModel.getAccessToken();

                String result = String.format(RESULT_SUCCESS, JSON.toJSONString(map));
                promise.resolve(result);

                //初始化家庭列表
                queryFamilyList(null);
            }

            @Override
            public void onError(Exception e, int code) {
                Logger.e(TAG, "getLoginCallback onError  code = " + code);
                promise.resolve(String.format(RESULT_FAIL, code, e.getMessage()));
            }

            @Override
            public void onError(Exception e, int code, int status) {
                promise.resolve(String.format(RESULT_FAIL_D, status, code, e.getMessage()));
            }
        };
    }


    /**
     * 查询家庭列表
     **/
    @Override
    @ReactMethod
    public void queryFamilyList(final Promise promise) {
        // Every branch checks for a null promise, because the login callback calls this method
        // without one.
        INetCallBack iNetCallBack = new INetCallBack<List<SWFamily>>() {
            @Override
            public void onResponse(List<SWFamily> families) {
                if (promise != null)
                    promise.resolve(String.format(RESULT_SUCCESS, JSON.toJSON(families)));
            }

            @Override
            public void onError(Exception e, int code) {
                if (promise != null)
                    promise.resolve(String.format(RESULT_FAIL, code, e.getMessage()));
            }

            @Override
            public void onError(Exception e, int code, int status) {
                if (promise != null)
                    promise.resolve(String.format(RESULT_FAIL_D, status, code, e.getMessage()));
            }
        };
        api.getFamilyApi().getFamilies(iNetCallBack);
    }


    @ReactMethod
    @Override
    public void sendMqttMessage(String topic, String message, int qos, Promise promise) {
        // Resolves with whatever the MQTT control's sendMessage returns, without reshaping it.
        promise.resolve(SWIotSDK.getInstance().getMqttControl().sendMessage(topic, message, qos));
    }

    @ReactMethod
    @Override
    public void mqttConnStatus(Promise promise) {
        promise.resolve(SWIotSDK.getInstance().getMqttControl().isConnected());
    }

    @ReactMethod
    @Override
    public void mqttLogEnable(boolean enable, Promise promise) {
        Logger.setPrintMqttLog(enable);
        promise.resolve(true);
    }

    @ReactMethod
    @Override
    public void onFamilyListChange(ReadableArray familyList) {
        if (familyList != null) {
            List<String> familyIds = new ArrayList<>();
            int size = familyList.size();
            for (int i = 0; i < size; i++) {
                int familyId = familyList.getInt(i);
                familyIds.add(familyId + "");
            }
            SWIotSDK.getInstance().getMqttControl().subscribeFamilyTopics(familyIds);
        }
    }

    @Override
    @ReactMethod
    public void debugPrintToken(Promise promise) {
        Logger.d("token:" + token);
        // Resolves the token saved by the last successful login: "" before any login, null after
        // logout.
        promise.resolve(token);
    }

    @Override
    public String getName() {
        // JS reaches this module under this name in NativeModules.
        return "IotSDK";
    }


}
