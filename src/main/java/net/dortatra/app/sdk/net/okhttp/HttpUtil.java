/*
 * Wraps a shared OkHttp client that sends form, JSON, GET and prebuilt requests asynchronously and
 * reports through INetCallBack. HTTP 200 bodies go to onResponse. Other statuses go to onError
 * with the body as the message and the status as the code, and transport failures go to onError
 * with ERROR_NETWORK. Requests are logged when network logging is on, with the token header
 * masked. File downloads use their own client and a temporary file.
 */
package net.dortatra.app.sdk.net.okhttp;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.dortatra.app.sdk.net.IDownloadCallBack;
import net.dortatra.app.sdk.utils.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Seconds: the shared client allows 5 s to connect and 10 s between reads.
     */
    private static final long timeConnOut = 5;
    private static final long timeReadOut = 10;

    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built once in the static block and shared by every call except downloadFile.
     */
    private static OkHttpClient client;

    static {
        Logger.addPositionFilter("HttpUtil.java");
        Logger.addPositionFilter("BaseRequest.java");
        Logger.addPositionFilter("BaseRequest.java");
        Logger.addPositionFilter("SWHttpRequest.java");
        Logger.addPositionFilter("RealCall.java");
        Logger.addPositionFilter("NamedRunnable.java");
        Logger.addPositionFilter("ThreadPoolExecutor.java");
        Logger.addPositionFilter("Thread.java");
    }

    static {

        // Restricted to HTTP/1.1, so HTTP/2 is never negotiated.
        client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .readTimeout(HttpUtil.timeReadOut, TimeUnit.SECONDS)
                .connectTimeout(HttpUtil.timeConnOut, TimeUnit.SECONDS)
                .build();

    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers, INetCallBack netCallBack) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are left out of the form; null params sends an empty
                // form.
                if (entry.getValue() != null) {
                    formBodyBuilder.add(entry.getKey(), entry.getValue());
                }
            }

        }
        if (headers == null) {
            headers = new HashMap<>();
        }

        Headers headerBuilder = Headers.of(headers);

        // The params JSON is built only when logging is on; executeRequest prints the tag for
        // POSTs.
        String tag = Logger.isPrintNetLog() ? JSON.toJSONString(params) : null;

        executeRequest(netCallBack, new Request.Builder().url(url).headers(headerBuilder).post(formBodyBuilder.build()).tag(tag).build());


    }

    public static void postJson(String url, String jsonString, Map<String, String> headers, INetCallBack netCallBack) {

        RequestBody formBody = RequestBody.create(JSON_MEDIA_TYPE, jsonString);

        if (headers == null) {
            headers = new HashMap<>();
        }
        Headers headerBuilder = Headers.of(headers);
        // The body doubles as the tag, so it appears in the POST log line.
        executeRequest(netCallBack, new Request.Builder().url(url).headers(headerBuilder).post(formBody).tag(jsonString).build());

    }

    /**
     * The url must already carry any query, since no parameters are added here.
     */
    public static void get(String url, Map<String, String> headers, INetCallBack netCallBack) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        Headers headerBuilder = Headers.of(headers);
        executeRequest(netCallBack, new Request.Builder().url(url).headers(headerBuilder).build());
    }

    public static void request(INetCallBack callBack, Request request) {
        executeRequest(callBack, request);
    }

    /**
     * Enqueues the call, so it returns at once and the callback runs later on an OkHttp dispatcher
     * thread.
     */
    private static void executeRequest(final INetCallBack netCallBack, final Request request) {
        if (Logger.isPrintNetLog()) {
            boolean isPost = "POST".equals(request.method());
            Logger.netLog(request.method()+" url=" + request.url() + (isPost ? "\n      " + request.tag() : ""));
            Headers headers = request.headers();
            Set<String> names = headers.names();
            for (String key : names) {
                // 不在日志中输出令牌
                String value = "X-Authorization".equalsIgnoreCase(key) ? "***" : headers.get(key);
                Logger.d("header " + key + ":" + value);
            }
        }

        client.newCall(request).enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Exception ne = e;
                if (Logger.isPrintNetLog()) {
                    Logger.netLog("RESPONSE fail url=" + request.url() + "\n       " + e.getMessage());
                }
                // Prefixing "" turns a null message into "null", so the checks below cannot throw.
                String message = "" + e.getMessage();
                // Connect failures, unresolved hosts and any message containing "timeout" are
                // replaced with one user-facing network-timeout message; other messages pass
                // through unchanged.
                if (message.startsWith("failed to connect to")) {
                    ne = new Exception("网络超时，请检查您的网络");
                } else if (message.startsWith("Failed to connect to")) {
                    ne = new Exception("网络超时，请检查您的网络");
                } else if (message.startsWith("Unable to resolve host")) {
                    ne = new Exception("网络超时，请检查您的网络");
                } else if (message.contains("timeout")) {
                    ne = new Exception("网络超时，请检查您的网络");
                }
                // Every transport failure, including a failed body read, carries ERROR_NETWORK,
                // which lets SWHttpRequest fall back to its cache.
                netCallBack.onError(ne, INetCallBack.ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr;
                try {
                    responseStr = response.body().string();
                } catch (IOException e) {
                    // A connection that drops while the body is read fails as one that never answered.
                    onFailure(call, e);
                    return;
                }
                if (Logger.isPrintNetLog()) {
                    Logger.netLog("RESPONSE url=" + request.url() + " status=" + response.code() + "\n      " + responseStr);
                }

                final int status = response.code();
                // Only exactly 200 counts as success. For example, 201 or 204 go to onError with
                // that status and the body as the message, which SWHttpRequest parses as an
                // envelope.
                if (status == 200) {
                    netCallBack.onResponse(responseStr);
                } else {
                    netCallBack.onError(new RuntimeException(responseStr), status);
                }
            }
        });
    }

    /**
     * Uses a fresh client with OkHttp's default timeouts instead of the shared one, and asks the
     * server to close the connection afterwards; errors are reported with code 0.
     */
    public static void downloadFile(String url, final String savePath, final IDownloadCallBack callBack) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url)
                .addHeader("Connection", "close")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callBack.onError(e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 先写入临时文件，下载完成后再重命名为目标文件
                try {
                    long total = 0;
                    int len = 0;
                    File tempFile = null;
                    byte[] buffer = new byte[2048];
                    InputStream inputStream = null;
                    String tempPath = savePath + ".temp";
                    tempFile = new File(tempPath);
                    File savefile;
                    savefile = new File(savePath);
                    // Any earlier target and temp file are removed first, so a failed download
                    // never leaves an older file under savePath.
                    if (savefile.exists()) {
                        savefile.delete();
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    savefile.getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        if (!response.isSuccessful()) {
                            // An error status's body is not the file: nothing is written.
                            throw new IOException("HTTP " + response.code());
                        }
                        // OkHttp reports -1 when the server sends no length.
                        final long contentLength = response.body().contentLength();
                        fileOutputStream = new FileOutputStream(tempFile);
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            total += len;
                            // Percent of bytes so far, e.g. 1024 of 4096 gives 25. The float step
                            // keeps integer division from truncating every value to 0 until the
                            // last chunk.
                            int progress = (int) (total * 1.0f / contentLength * 100);
                            callBack.onProgress(progress, total, contentLength);
                        }
                        fileOutputStream.flush();
                        // onSuccess comes after the rename, so savePath names the finished file.
                        tempFile.renameTo(savefile);

                        callBack.onSuccess(savePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(e, 0);
                    } finally {
                        // Both streams are closed whether or not the copy succeeded, and failures
                        // while closing are ignored.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } catch (Throwable et) {
                    // Anything thrown outside the inner try goes back to OkHttp without reaching
                    // callBack.
                    throw et;
                }
            }
        });

    }

}
