/*
 * Implements UpdateAppManager's HttpManager on top of OkHttpUtils, turning GET, POST and
 * file-download requests into OkHttpUtils calls and relaying each outcome to the library's
 * callback. Headers given to setHeaders are attached only to asyncGet; POST and download requests
 * go out without them. Failures on GET and POST pass through validateError with the response,
 * while download failures collapse into a fixed retry message.
 */
package com.cmcc.hmjz.bridge.common;

import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdateHttpManager implements HttpManager {
    /**
     * Null until setHeaders is called; AppUpdate sets it before passing this manager to the update
     * builder.
     */
    Map<String, String> headers = null;

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
    /**
     * 异步的get请求
     *
     * @param url
     * @param params
     * @param callBack
     */
    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // params become query parameters of the GET, and the response body is handed over as a
        // string.
        OkHttpUtils
                .get()
                .url(url)
                .headers(headers)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        callBack.onError(validateError(e,response));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onResponse(response);
                    }
                });

    }

    /**
     * 异步的post请求
     *
     * @param url
     * @param params
     * @param callBack
     */
    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        // Unlike asyncGet, no headers are attached here; params are sent as form fields.
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        callBack.onError(validateError(e,response));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callBack.onResponse(response);
                    }
                });
    }

    /**
     * 下载
     *
     * @param url
     * @param path
     * @param fileName
     * @param callback
     */
    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // Streams the file into path/fileName and reports progress and the finished File through
        // the library callback.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        callback.onProgress(progress, total);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        // The exception and response are dropped, so the caller only receives this
                        // fixed text.
                        callback.onError("请重试");
                        //下载失败
                    }

                    @Override
                    public void onResponse(File file, int id) {

                        callback.onResponse(file);
                        //下载完成
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // The base onBefore runs before the library callback is told the download
                        // is starting.
                        super.onBefore(request, id);
                        callback.onBefore();

                    }
                });
    }
}
