/*
 * Result callback for every HTTP call: implementers write the two abstract methods, and the richer
 * overloads default to them, dropping responseInfo and bizCode.
 */
package net.dortatra.app.sdk.net.okhttp;

public interface INetCallBack<T> {

    int ERROR_TOKEN = 401;
    int ERROR_NETWORK = 999;

    default void onResponse(T data, String responseInfo) {
        onResponse(data);
    }

    default void onError(Exception e, int bizCode, int code) {
        onError(e, code);
    }

    void onResponse(T data);

    void onError(Exception e, int code);

}
