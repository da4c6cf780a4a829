// Stand-in for okhttputils (com.zhy.http.okhttp): see OkHttpUtils.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.Request;

public class RequestCall {
    private final Request mRequest;

    public RequestCall(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        mRequest = builder.build();
    }

    public void execute(Callback callback) {
        // Always id 0; okhttputils passes the id set on the request.
        OkHttpUtils.getInstance().execute(mRequest, callback, 0);
    }
}
