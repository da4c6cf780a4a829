// Stand-in for okhttputils (com.zhy.http.okhttp): see OkHttpUtils.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    /** Runs on OkHttp's thread with a successful response. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** The text of a failure: the HTTP status when there was a response, else the exception's message. */
    public String validateError(Exception e, Response response) {
        if (response != null) {
            return response.code() + " " + response.message();
        }
        return e == null ? "unknown error" : e.getMessage();
    }
}
