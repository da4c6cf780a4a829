/*
 * Provides the HTTP layer for update checks and downloads, and carries live talk audio from the
 * app to a device. GET, POST and download are passed to OkHttpUtils, with the results forwarded to
 * the caller's callbacks. Talk audio has two paths, each on its own new thread, that poll an
 * HttpDataCallBack until isOver() is true. One writes a hand-built multipart POST over a raw
 * socket, and the other sends chunks through P2PManager's intercom. A failure on either path is
 * reported to JS as an "onTalk" event with "error" and the playerTag, and the socket path also
 * sends a "start" event once it has connected.
 */
package com.cmcc.hmjz.bridge.ipc.recorderModules;

import android.util.Log;

import com.cmcc.hmjz.utils.Logger;
import com.cmcc.hmjz.utils.RNEvent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import net.dortatra.sz.p2p.P2PManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.ByteString;

public class RecordHttpUtil implements HttpManager {
    /**
     * Created on the first getInstance call and reused after that, so every caller shares the one
     * instance and its client.
     */
    private static RecordHttpUtil mInstance = null;
    private OkHttpClient mClient;
    /**
     * Multipart framing bytes shared by CustomRequestBody for the opening and closing boundary
     * lines.
     */
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHDASH = {'-', '-'};

    public static RecordHttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new RecordHttpUtil();
        }
        return mInstance;
    }

    /**
     * Logs each phase of an OkHttp call for the client built in the constructor, then calls the
     * base method so the default handling still runs.
     */
    private EventListener mEventListener = new EventListener() {
        @Override
        public void callStart(Call call) {
            Log.d("zhangjj", "callStart: ");
            super.callStart(call);
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            Log.d("zhangjj", "dnsStart: ");
            super.dnsStart(call, domainName);
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            Log.d("zhangjj", "dnsEnd: ");
            super.dnsEnd(call, domainName, inetAddressList);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            Log.d("zhangjj", "connectStart: ");
            super.connectStart(call, inetSocketAddress, proxy);
        }

        @Override
        public void secureConnectStart(Call call) {
            Log.d("zhangjj", "secureConnectStart: ");
            super.secureConnectStart(call);
        }

        @Override
        public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
            Log.d("zhangjj", "secureConnectEnd: ");
            super.secureConnectEnd(call, handshake);
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
            Log.d("zhangjj", "connectEnd: ");
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
            Log.d("zhangjj", "connectFailed: ");
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            Log.d("zhangjj", "connectionAcquired: ");
            super.connectionAcquired(call, connection);
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {
            Log.d("zhangjj", "connectionReleased: ");
            super.connectionReleased(call, connection);
        }

        @Override
        public void requestHeadersStart(Call call) {
            Log.d("zhangjj", "requestHeadersStart: ");
            super.requestHeadersStart(call);
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            Log.d("zhangjj", "requestHeadersEnd: ");
            super.requestHeadersEnd(call, request);
        }

        @Override
        public void requestBodyStart(Call call) {
            Log.d("zhangjj", "requestBodyStart: ");
            super.requestBodyStart(call);
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            // byteCount is the size of the request body that was sent, the only figure logged in
            // these request callbacks.
            Log.d("zhangjj", "requestBodyEnd: " + byteCount);
            super.requestBodyEnd(call, byteCount);
        }

        @Override
        public void responseHeadersStart(Call call) {
            Log.d("zhangjj", "responseHeadersStart: ");
            super.responseHeadersStart(call);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            Log.d("zhangjj", "responseHeadersEnd: " + response.message());
            super.responseHeadersEnd(call, response);
        }

        @Override
        public void responseBodyStart(Call call) {
            Log.d("zhangjj", "responseBodyStart: ");
            super.responseBodyStart(call);
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            Log.d("zhangjj", "responseBodyEnd: ");
            super.responseBodyEnd(call, byteCount);
        }

        @Override
        public void callEnd(Call call) {
            Log.d("zhangjj", "callEnd: ");
            super.callEnd(call);
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            Log.d("zhangjj", "callFailed: ");
            super.callFailed(call, ioe);
        }
    };

    private RecordHttpUtil() {
        // Connect and read wait up to 5 seconds each, and write waits up to 10 milliseconds; the
        // event listener above is attached to every call made through this client.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.MILLISECONDS)
                .eventListener(mEventListener)
                .build();
    }

    /**
     * GET异步请求
     *
     * @param url
     * @param params
     * @param callBack
     */

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // The params are added to the request's query. On failure the caller gets the result of
        // validateError for the exception and response, instead of the raw exception.
        GetBuilder builder = OkHttpUtils.get().url(url);
        builder.params(params);
        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                callBack.onError(validateError(e, response));
            }

            @Override
            public void onResponse(String response, int id) {
                callBack.onResponse(response);
            }
        });
    }

    /**
     * POST异步请求提交数据
     */

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        // Same flow as asyncGet, but the params are sent as a POST form body.
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params);
        builder.build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                callBack.onError(validateError(e, response));
            }

            @Override
            public void onResponse(String response, int id) {
                callBack.onResponse(response);
            }
        });
    }

    /**
     * Runs the blocking socket upload on a new thread. Any exception, including a URL it cannot
     * parse, sends an "onTalk" error event carrying playerTag.
     */
    public void asyncPostStream(String playerTag, String url, HttpDataCallBack dataCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until the data source reports isOver, then returns
                    // the number of audio bytes written.
                    long l = postStreamOverSocket(playerTag, url, dataCallBack);
                    Log.i("zhangjj", "run: success  send record size = " + l);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any IOException or runtime error ends in one "onTalk" error event; there is
                    // no retry.
                    onError(playerTag);
                }
            }
        }).start();

    }

    public void asyncPostStreamV2(final String playerTag, final TalkDataBean talkData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Pulls audio from the bean's callback and sends each non-empty chunk to the
                    // intercom for the bean's handle, format, rate and channel.
                    HttpDataCallBack httpDataCallBack = talkData.data;
                    while (!httpDataCallBack.isOver()) {
                        //语音数据
                        byte[] audioData = httpDataCallBack.readData();
                        // An empty chunk means no audio is ready yet, so the loop waits 10
                        // milliseconds and polls again instead of spinning. A null chunk throws
                        // here and is reported as an error event.
                        if (audioData.length <= 0) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            P2PManager.getInstance().sendIntercomData(talkData.handle, talkData.fmt, talkData.freq, talkData.channel, audioData);
                        }
                    }
                    // The intercom is stopped only for a non-zero handle, so a bean built with
                    // handle 0 leaves nothing to close.
                    if (talkData.handle != 0) {
                        P2PManager.getInstance().stopIntercom(talkData.handle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(playerTag);
                }
            }
        }).start();
    }


    /**
     * Builds the payload {event: "error", playerTag} for "onTalk", so that JS can tell which
     * player's talk session failed.
     */
    private void onError(String playerTag) {
        Log.e("zhangjj", "run: error !!!!!");
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", "error");
        writableMap.putString("playerTag", playerTag);
        RNEvent.emit("onTalk", writableMap);
    }

    /**
     * Holds the intercom handle, audio parameters and data source for asyncPostStreamV2.
     */
    public static class TalkDataBean {
        public long handle;
        public int fmt;
        public int freq;
        public int channel;

        public HttpDataCallBack data;


        public TalkDataBean(long handle, int fmt, int freq, int channel, HttpDataCallBack data) {
            this.handle = handle;
            this.fmt = fmt;
            this.freq = freq;
            this.channel = channel;
            this.data = data;
            // initParams runs last, so the fmt and freq given to the constructor are replaced by
            // the PCM and 8000 ordinals.
            initParams();
        }

        @Override
        public String toString() {
            return "TalkDataBean{" +
                    "handle=" + handle +
                    ", fmt=" + fmt +
                    ", freq=" + freq +
                    ", channel=" + channel +
                    '}';
        }

        private void initParams() {
            // The values stored are enum ordinals: PCM is 0 and _8000 is 0, so both fields become
            // 0.
            fmt = e_fmt.PCM.ordinal();
            freq = e_freq._8000.ordinal();
            Logger.d("talk params::" + toString());
        }

        /**
         * The order here sets the number sent for each rate, _8000 to _44800 as 0 to 3; reordering
         * the entries would change what is sent.
         */
        enum e_freq {
            _8000, _16000, _32000, _44800;
        }

        /**
         * The ordinals are the format numbers sent: PCM 0, G711a 1, AMR 2, G711u 3, G726 4.
         * Inserting or moving an entry changes them.
         */
        enum e_fmt {
            //raw
            PCM,
            //g711
            G711a,

            AMR,

            G711u,

            G726

        }

    }

    private static long postStreamOverSocket(String playerTag, String url, HttpDataCallBack back) throws IOException {

        int hostIndexStart = url.indexOf("//") + 2;
        int hostIndexEnd = url.indexOf(":", hostIndexStart);
        String hostName = url.substring(hostIndexStart, hostIndexEnd);
        Log.d("zhangjj", "hostName = " + hostName);

        int portIndexEnd = url.indexOf("/", hostIndexEnd);
        int port = Integer.parseInt(url.substring(hostIndexEnd + 1, portIndexEnd));
        Log.d("zhangjj", "port = " + port);

        String path = url.substring(portIndexEnd);
        Log.d("zhangjj", "path = " + path);

        String host = hostName + ":" + port;
        Log.d("zhangjj", "host = " + host);


        // A new random boundary is made for each upload; the closing line is "--boundary--" with a
        // leading CRLF and two trailing CRLFs.
        String boundary = UUID.randomUUID().toString();
        byte[] endBody = ("\r\n" + "--" + boundary + "--" + "\r\n\r\n").getBytes();

        Socket socket = new Socket();
        // Both connecting and each blocking read are limited to 5 seconds.
        socket.setSoTimeout(5000);
        socket.connect(new InetSocketAddress(hostName, port), 5000);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("event", "start");
        writableMap.putString("url", url);
        writableMap.putString("playerTag", playerTag);
        // "start" is sent only after the connection succeeds and before any bytes are written, so
        // JS learns the socket is open even if a later write fails.
        RNEvent.emit("onTalk", writableMap);
        StringBuilder First = new StringBuilder();
        First.append("POST " + path + " HTTP/1.1" + "\r\n" +
                "Host: " + host + "\r\n");
        First.append("Content-Type: multipart/form-data; boundary=" + boundary + "\r\n");
        // The declared Content-Length is a fixed 15360000 bytes, independent of how much audio is
        // written later.
        First.append("Content-Length: 15360000" + "\r\n");
        First.append("Accept-Encoding: gzip" + "\r\n");
        First.append("Connection: Keep-Alive" + "\r\n");
        First.append("User-Agent: okhttp/3.10.0" + "\r\n");
        First.append("\r\n");

        // Opening boundary and part headers for one form field "file" named "test.txt" with type
        // text/plain; the raw audio follows as that part's content.
        StringBuilder Second = new StringBuilder();
        Second.append("--");
        Second.append(boundary);
        Second.append("\r\n");
        Second.append("Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\"" + "test.txt" + "\"" + "\r\n");
        Second.append("Content-Type: text/plain" + "\r\n");
        Second.append("\r\n");


        DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());
        dOut.write(First.toString().getBytes());
        Log.d("zhangjj", First.toString());
        dOut.write(Second.toString().getBytes());
        Log.d("zhangjj", Second.toString());
        long totalSize = 0;
        int send = 0;
        // totalSize and send count the same bytes; totalSize is returned and send is logged.
        while (!back.isOver()) {
            //语音数据
            byte[] audioData = back.readData();
            if (audioData.length <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                totalSize += audioData.length;
                dOut.write(audioData);
                send += audioData.length;
            }
        }
        Log.i("zhangjj", "talk end  total send audio data = " + send);

        // The closing boundary is written only after isOver, then the stream is flushed and both
        // the stream and the socket are closed. An exception before this point skips these closes.
        dOut.write(endBody);
        Log.d("zhangjj", new String(endBody));
        dOut.flush();
        dOut.close();
        socket.close();
        return totalSize;
    }

    /**
     * DOWNLOAD文件
     *
     * @param url
     * @param path
     * @param fileName
     * @param callback
     */

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // The file is saved as fileName under path. Progress, success and the onBefore hook are
        // passed to the caller, and every failure reaches it as the same fixed message.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(path, fileName) {

            @Override
            public void inProgress(float progress, long total, int id) {
                callback.onProgress(progress, total);
            }

            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                callback.onError("请重试");
            }

            @Override
            public void onResponse(File response, int id) {
                callback.onResponse(response);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                callback.onBefore();
            }


        });
    }


    /**
     * Contract for the talk sources: readData returns the next chunk, empty when nothing is ready
     * yet, and isOver returning true ends the upload loop.
     */
    public interface HttpDataCallBack {
        boolean isOver();

        byte[] readData();
    }

    /**
     * An OkHttp request body that streams the same multipart layout as the socket path, pulling
     * chunks from the callback until isOver.
     */
    private class CustomRequestBody extends RequestBody {
        private HttpDataCallBack mCallback;
        private ByteString boundary;

        public CustomRequestBody(HttpDataCallBack callBack) {
            mCallback = callBack;
            // A random boundary per body; contentType() gives this same value, so the header and
            // body delimiters match.
            boundary = ByteString.encodeUtf8(UUID.randomUUID().toString());
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data; boundary=" + boundary.utf8());
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // With no callback nothing is written, and the body is empty.
            if (mCallback == null) return;
            Log.i("zhangjj", "start send record data ");


            sink.write(CRLF);
            sink.write(DASHDASH);
            sink.write(boundary);
            sink.write(CRLF);
            sink.write(ByteString.encodeUtf8("Content-Disposition: form-data; name=\"file\"; filename=\"test.txt\"" + "\r\n" + "Content-Type: text/plain" + "\r\n"));
            sink.write(CRLF);
            long totalSize = 0;
            // Unlike the socket loop, an empty chunk here does not sleep, so the loop keeps
            // polling as long as isOver stays false.
            while (!mCallback.isOver()) {
                //語音數據
                byte[] data = mCallback.readData();
                totalSize = totalSize + data.length;
                sink.write(data, 0, data.length);
            }

            Log.i("zhangjj", "send talk over data size =  " + totalSize);
            // Writes the closing delimiter "--boundary--" and two CRLFs, then a single '0' byte
            // and a final CRLF.
            sink.write(CRLF);
            sink.write(DASHDASH);
            sink.write(boundary);
            sink.write(DASHDASH);
            sink.write(CRLF);
            sink.write(CRLF);
            sink.write(new byte[]{'0'});
            sink.write(CRLF);

        }
    }

}
