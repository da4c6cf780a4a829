/*
 * Receives a request's typed result, or an exception with a server code.
 */
package net.dortatra.app.sdk.net;

/**
 * 请求数据接口回调
 *
 */

public interface INetCallBack<T> {
    void onResponse(T data);
    void onError(Exception e, int servercode);
}
