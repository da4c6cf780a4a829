package net.dortatra.app.sdk.api;

import net.dortatra.app.sdk.net.okhttp.INetCallBack;

/**
 * Entry point for raw HTTP access: config URL, token, custom-host requests and uploads.
 */
public interface SWRequest {
    /**
     * @param urlString 文件所在的下载地址
     */
    void initWithConfigUrl(String urlString);

    /**
     * 更新token
     *
     * @param token
     */
    void updateToken(String token);

    /**
     * 请求资源
     * @param hostName   自定义host
     * @param uri        uri
     * @param appId      appId
     * @param appSecret  appSecret
     * @param bodyParams 参数体
     * @param backObj    返回的数据类型
     * @param back       回调函数
     */
    void requestApi(String hostName, String uri, String appId, String appSecret, Boolean bodyParams, Class backObj, INetCallBack back);

    /**
     * 请求资源
     * @param host         host
     * @param uri          uri
     * @param bodyParams   参数体
     * @param method       方法
     * @param back         回调
     */
    void requestHttp(String host, String uri, String bodyParams, String method, INetCallBack back);

    /**
     * 文件上传
     */
    void uploadFile(String hostName, String uri, String filePath, String fileName, String formName, String authArgs, String hostMap, INetCallBack back);
}
