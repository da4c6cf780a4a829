/*
 * Declares the HTTP, account, MQTT, statistics and file-upload calls bridged to React Native.
 * Every method except onFamilyListChange reports its outcome through a Promise.
 */
package com.cmcc.hmjz.bridge.iotsdk;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public interface IotSDK {
    /**
     * 请求API
     */
    public void requestApi(String apiPath, String method, String params, String headers, boolean needToken, Promise promise);

    /**
     * 统一的http请求接口
     */
    public void requestHttp(String url, String method, String params, String headers, Promise promise);

    /**
     * 查询家庭列表
     */
    public void queryFamilyList(Promise promise);

    public void init(String configUrl, Promise promise);

    /**
     * Alternative to init that supplies the API and MQTT server URLs directly.
     */
    public void initWithUrl(String apiUrl, String mqttUrl, Promise promise);

    public void initStatisticsSDK(String serverUrl, Promise promise);

    public void setCommonHeaders(ReadableMap headers, Promise promise);

    public void doOneKeyLogin(Promise promise);

    /**
     * Signs in with the mobile number and its password or verification code.
     */
    public void login(String mobile, String password, String verificationCode, String unlockType, ReadableMap extra, Promise promise);

    public void loginOneKeyWithToken(String oneKeyToken, int encryptionType, ReadableMap extra, Promise promise);

    public void logout(Promise promise);

    public void autoLogin(Promise promise);

    public void debugPrintToken(Promise promise);

    /**
     * The qos value is passed through with the topic and message.
     */
    public void sendMqttMessage(String topic, String message, int qos, Promise promise);

    public void mqttConnStatus(Promise promise);

    public void mqttLogEnable(boolean enable, Promise promise);

    public void uploadFile(String apiPath, String filePath, String urlParams, String params, String fileMediaType, String fileParamName, String fileName, Promise promise);

    /**
     * Has no Promise, so the caller gets no result back.
     */
    void onFamilyListChange(ReadableArray familyList);
}
