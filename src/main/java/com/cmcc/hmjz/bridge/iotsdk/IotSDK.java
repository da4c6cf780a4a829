package com.cmcc.hmjz.bridge.iotsdk;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/**
 * Native bridge to the IoT platform; every call except onFamilyListChange reports back through its
 * promise.
 */
public interface IotSDK {
    /**
     * 请求API
     */
    public void requestApi(String endpoint, String version, String action, String postJson, boolean noToken, Promise promise);

    /**
     * 统一的http请求接口
     */
    public void requestHttp(String url, String method, String params, String extra, Promise promise);

    /**
     * 查询家庭列表
     */
    public void queryFamilyList(Promise promise);

    public void init(String appId, Promise promise);

    /**
     * Alternative to init that supplies the server base URL and an existing token directly.
     */
    public void initWithUrl(String baseUrl, String token, Promise promise);

    public void initStatisticsSDK(String appId, Promise promise);

    public void setCommonHeaders(ReadableMap headers, Promise promise);

    public void doOneKeyLogin(Promise promise);

    /**
     * passwordOrCode holds either a password or a verification code; the authCodeToken arguments
     * go with the code form.
     */
    public void login(String countryCode, String account, String passwordOrCode, String authCodeToken, ReadableMap authCodeTokenInfo, Promise promise);

    public void loginOneKeyWithToken(String account, int loginType, ReadableMap customData, Promise promise);

    public void logout(Promise promise);

    public void autoLogin(Promise promise);

    public void debugPrintToken(Promise promise);

    /**
     * qos is the MQTT delivery level, normally 0, 1 or 2.
     */
    public void sendMqttMessage(String deviceId, String message, int qos, Promise promise);

    public void mqttConnStatus(Promise promise);

    public void mqttLogEnable(boolean enable, Promise promise);

    public void uploadFile(String filePath, String region, String accessKey, String secretKey, String bucketName, String objectKey, String fileName, Promise promise);

    /**
     * Takes no promise; it pushes the family list from JavaScript rather than answering a request.
     */
    void onFamilyListChange(ReadableArray familyList);
}
