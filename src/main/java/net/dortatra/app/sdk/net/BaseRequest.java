/*
 * Shared front for HTTP calls. Every method except download turns a path into a full URL through
 * HostManager and hands it, with the headers and callback, to HttpUtil; download passes its url as
 * given.
 */
package net.dortatra.app.sdk.net;

import android.net.Uri;

import java.util.Map;

import net.dortatra.app.sdk.net.okhttp.HttpUtil;

public class BaseRequest  {
    private static BaseRequest  instance = new BaseRequest();
    public static BaseRequest getInstance(){
        return instance;
    }

    public void post(String path, Map<String, String> params, Map<String, String> headers, net.dortatra.app.sdk.net.okhttp.INetCallBack backs) {
        HttpUtil.post(HostManager.getUrl(path), params, headers, backs);
    }

    public void postJson(String path, String json,Map<String, String> headers, net.dortatra.app.sdk.net.okhttp.INetCallBack back) {
        HttpUtil.postJson(HostManager.getUrl(path), json, headers, back);
    }

    /**
     * Same as postJson; the String second argument selects this overload over the map form.
     */
    public void post(String path, String json,Map<String, String> headers, net.dortatra.app.sdk.net.okhttp.INetCallBack back) {
        HttpUtil.postJson(HostManager.getUrl(path), json, headers, back);
    }
    public void download(String url, String path, IDownloadCallBack downloadCallBack){
        HttpUtil.downloadFile(url,path,downloadCallBack);
    }

    /**
     * Adds params as a query string before calling HttpUtil.get; null or empty params leave the
     * URL as HostManager built it.
     */
    public void get(String path, Map<String, String> params, Map<String, String> headers, net.dortatra.app.sdk.net.okhttp.INetCallBack backs) {
        String url = HostManager.getUrl(path);
        if (url != null && params != null && !params.isEmpty()) {
            if (url.indexOf("?") == -1) {
                url += "?";
            }
            // A url that already holds a query gets "&" before its first new pair.
            boolean first = url.endsWith("?");
            for (String key : params.keySet()) {
                String format = String.format((first ? "" : "&") + "%s=%s", Uri.encode(key), Uri.encode(params.get(key)));
                url += format;
                first = false;
            }
        }
        HttpUtil.get(url, headers, backs);
    }
    /**
     * Changes the base for every later call, since HostManager keeps it in one static field.
     */
    public void setHost(String host) {
        HostManager.setHost(host);
    }

}
