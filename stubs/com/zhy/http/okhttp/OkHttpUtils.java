// Stand-in for okhttputils (com.zhy.http.okhttp), not served in the form the project calls: GET and
// form POST builders over the served okhttp3; callbacks run on the main thread, as the library's.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public void runOnMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /** Sends the request; the callback's parse runs on OkHttp's thread, its results on the main thread. */
    public <T> void execute(final Request request, final Callback<T> callback, final int id) {
        callback.onBefore(request, id);
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, null, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // In okhttputils a cancelled call fails first, the callback's validateReponse
                    // decides here, and onAfter follows each result; this stub has none of these.
                    if (!response.isSuccessful()) {
                        fail(call, response, new IOException("request failed , reponse's code is : " + response.code()), callback, id);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    fail(call, response, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final Call call, final Response response, final Exception e, final Callback<?> callback, final int id) {
        getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e, id);
            }
        });
    }
}
