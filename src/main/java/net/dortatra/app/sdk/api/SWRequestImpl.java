package net.dortatra.app.sdk.api;

import net.dortatra.app.sdk.net.SWHttpRequest;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

/**
 * Forwards each call to SWHttpRequest's static methods, so state set here is shared process-wide.
 */
public class SWRequestImpl implements SWRequest {


    @Override
    public void initWithConfigUrl(String urlString) {
        SWHttpRequest.setConfigUrl(urlString);
    }

    @Override
    public void updateToken(String token) {
        SWHttpRequest.setToken(token);
    }

    @Override
    public void requestApi(String hostName, String uri, String appId, String appSecret, Boolean bodyParams, Class backObj, INetCallBack back) {
        // SWHttpRequest takes uri before hostName, the reverse of this interface's order.
        SWHttpRequest.requestApi(uri, hostName, appId, appSecret, bodyParams, backObj, back);
    }

    @Override
    public void requestHttp(String host, String uri, String bodyParams, String method, INetCallBack back) {
        // uri and host are swapped here to match SWHttpRequest's parameter order.
        SWHttpRequest.requestHttp(uri, host, bodyParams, method, back);
    }

    @Override
    public void uploadFile(String hostName, String uri, String filePath, String fileName, String formName, String authArgs, String hostMap, INetCallBack back) {
        // Upload keeps the same argument order as the interface.
        SWHttpRequest.uploadFile(hostName, uri, filePath, fileName, formName, authArgs, hostMap, back);
    }
}
