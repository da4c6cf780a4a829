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
     * @param uri          uri
     * @param method       方法
     * @param paramsString 参数体
     * @param headers      请求头
     * @param needToken    是否带token
     * @param resultClass  返回的数据类型
     * @param back         回调函数
     */
    void requestApi(String uri, String method, String paramsString, String headers, Boolean needToken, Class resultClass, INetCallBack back);

    /**
     * 请求资源
     * @param url          url
     * @param method       方法
     * @param paramsString 参数体
     * @param headers      请求头
     * @param back         回调
     */
    void requestHttp(String url, String method, String paramsString, String headers, INetCallBack back);

    /**
     * 文件上传
     */
    void uploadFile(String uri, String filePath, String mediaType, String fileKey, String fileName, String queryString, String formDataString, INetCallBack back);
}
