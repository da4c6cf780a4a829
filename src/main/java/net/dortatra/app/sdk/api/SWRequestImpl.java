/*
 * Holds no state and forwards every SWRequest call to static SWHttpRequest methods. The config URL
 * and token therefore live there and are shared by all callers, not held by this object. Arguments
 * pass through unchanged apart from their order.
 */
package net.dortatra.app.sdk.api;

import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

public class SWRequestImpl implements SWRequest {


    @Override
    public void initWithConfigUrl(String urlString) {
        SWHttpRequest.setConfigUrl(urlString);
    }

    @Override
    public void updateToken(String token) {
        // SWUserApiImpl reaches this through SWApiImpl after each successful login or refresh
        // response, before the tokens are persisted.
        SWHttpRequest.setToken(token);
    }

    @Override
    public void requestApi(String uri, String method, String paramsString, String headers, Boolean needToken, Class resultClass, INetCallBack back) {
        // SWHttpRequest takes the method before the uri, the reverse of this interface's order.
        SWHttpRequest.requestApi(method, uri, paramsString, headers, needToken, resultClass, back);
    }

    @Override
    public void requestHttp(String url, String method, String paramsString, String headers, INetCallBack back) {
        // method and url are swapped here to match SWHttpRequest's parameter order.
        SWHttpRequest.requestHttp(method, url, paramsString, headers, back);
    }

    @Override
    public void uploadFile(String uri, String filePath, String mediaType, String fileKey, String fileName, String queryString, String formDataString, INetCallBack back) {
        SWHttpRequest.uploadFile(uri, filePath, mediaType, fileKey, fileName, queryString, formDataString, back);
    }
}
