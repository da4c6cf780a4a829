/*
 * Provides a React Native module, registered as SNLocalDeviceService, that listens for UDP device
 * announcements on local port 4005 and exchanges requests and responses with one device over a
 * single TCP socket. Each UDP datagram is parsed as JSON and reported as a udpData event with the
 * sender's address, devicename and port. sendTCPData writes a request and stores its promise in
 * mTcpTasks under the session id. ReceiveTCPRunnable reads reply lines and settles the matching
 * promise, and CheckAllTcpTaskRunnable rejects any request still waiting after about a second.
 * initUdpManager must run before the TCP calls, because it creates the five-thread pool they run
 * on.
 */
package com.cmcc.hmjz.bridge.common;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @type module
 * @name 局域网设备服务类
 * @description 主要实现局域网设备连接功能
 */
public class LocalDeviceServiceModule extends ReactContextBaseJavaModule {
    private static final String TAG = LocalDeviceServiceModule.class.getSimpleName();

    /**
     * 事件名称
     */
    private static final String EVENT_UDPDATA = "udpData";
    private static final String EVENT_TCPDIDCONNECT = "tcpDidConnect";
    private static final String EVENT_TCPDISCONNECT = "tcpDisconnect";


    /**
     * Bound to port 4005 by initUdpManager; nulled by dealloc.
     */
    private DatagramSocket mUDPSocket = null;

    /**
     * The single TCP connection. establishTcpConnection replaces it, and disconnectTcpConnection
     * and dealloc null it.
     */
    private Socket mTCPSocket = null;

    /**
     * Hold the last streams so that disconnectTcpConnection can close them. Each send refreshes
     * the output stream, and each new reader sets the reader field.
     */
    private OutputStream mTCPOutputStream;
    private BufferedReader mTCPBufferedReader;

    private ExecutorService mExecutor = null;

    private volatile boolean mServerRunning = false;
    /**
     * Controls both the TCP reader and the timeout checker; it is volatile because both run on
     * pool threads.
     */
    private volatile boolean mTCPReceiverRunning = false;

    private static LocalDeviceServiceModule mInstance;

    /**
     * Pending requests keyed by session id. A concurrent map is used because the sender, reader
     * and checker threads all change it. Storing the same id twice replaces the earlier task, and
     * the earlier promise is then no longer settled here.
     */
    private Map<Integer, TcpTask> mTcpTasks = new ConcurrentHashMap<>();

    /**
     * date holds the send time in milliseconds, which checkAllTcpTask compares with the clock; sid
     * repeats the map key.
     */
    class TcpTask {
        private Promise promise;
        private long date;
        private int sid;

        public TcpTask(Promise promise, long date, int sid) {
            this.promise = promise;
            this.date = date;
            this.sid = sid;
        }

        public Promise getPromise() {
            return promise;
        }

        public void setPromise(Promise promise) {
            this.promise = promise;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public int getSid() {
            return sid;
        }

        public void setSid(int sid) {
            this.sid = sid;
        }
    }

    private LocalDeviceServiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Singleton: only the first call builds the module.
     */
    public static NativeModule getInstance(ReactApplicationContext reactContext) {
        if (mInstance == null) {
            mInstance = new LocalDeviceServiceModule(reactContext);
        }
        return mInstance;
    }

    /**
     * The socket is rebuilt only when it is null. A failed bind is only logged and starts no loop,
     * but the pool is still created.
     */
    @ReactMethod
    public void initUdpManager() {
        Log.i(TAG, "initUdpManager: mExecutor=" + mExecutor + " mUDPSocket=" + mUDPSocket);
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(5);
        }
        try {
            if (mUDPSocket == null) {
                // Clears the flag before startServer so a loop can start again after dealloc, once
                // the socket has been rebuilt; a loop still running on the socket keeps its flag.
                this.mServerRunning = false;
                mUDPSocket = new DatagramSocket(4005);
                Log.i(TAG, "mUDPSocket = " + mUDPSocket);
                startServer();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * new Socket connects on the calling thread and blocks until it connects or fails. A failure
     * is only logged and nothing reaches JavaScript. Closing the old socket first ends its reader.
     * Needs the pool from initUdpManager.
     */
    @ReactMethod
    public void establishTcpConnection(String host, int prot) {
        Log.i(TAG, "establishTcpConnection host: " + host + ", prot: " + prot);
        try {
            if (mTCPSocket != null) {
                mTCPSocket.close();
            }
            mTCPSocket = new Socket(host, prot);
            // A reader ends with its socket (closed above, or at the end of its stream) while the
            // flag stays set, so each new socket gets its own reader. The one timeout checker runs
            // while the flag is set, so it starts only with the receiver.
            if (mTCPReceiverRunning) {
                mExecutor.execute(new ReceiveTCPRunnable());
                return;
            }
            startReceiver();
            mExecutor.execute(new CheckAllTcpTaskRunnable());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The work runs on the pool. If the socket is closed, unconnected or shut for input, the write
     * is skipped but the task is still stored, so it is rejected with 502 by the checker. Ids of
     * 1000 or less are written and then rejected with 400. For example, id 1000 is written and
     * gets 400, while id 1001 waits for a reply.
     */
    @ReactMethod
    public void sendTCPData(final String data, final int sessionID, final Promise promise) {
        Log.i(TAG, "sendTCPData sessionID: " + sessionID);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Checked on the pool thread, so a disconnect between the call and the run also
                // gives -1.
                if (mTCPSocket == null) {
                    Log.e(TAG, "mTCPSocket null");
                    promise.reject("-1", "Socket不存在");
                    return;
                }
                try {
                    byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
                    // Throws IOException on a closed socket, which leads to the 404 "data flush
                    // error" rejection below.
                    mTCPOutputStream = mTCPSocket.getOutputStream();
                    if (!mTCPSocket.isClosed() && mTCPSocket.isConnected() && !mTCPSocket.isInputShutdown()) {
                        mTCPOutputStream.write(bytes);
                        mTCPOutputStream.flush();
                    }
                    if (sessionID > 1000) {
                        mTcpTasks.put(sessionID, new TcpTask(promise, System.currentTimeMillis(), sessionID));
                    } else {
                        promise.reject("400", "sessionID < 1000");
                    }
                    Log.i(TAG, "send data end sessionId = " + sessionID);
                } catch (IOException e) {
                    e.printStackTrace();
                    promise.reject("404", "data flush error");
                }
            }
        };

        mExecutor.execute(run);
    }

    /**
     * Runs on the calling thread. A Java socket that was ever connected still reports
     * isConnected() after close. The host must match the numeric text that getHostAddress returns,
     * so a hostname never matches.
     */
    @ReactMethod
    public void checkTcpConnection(String host, Promise promise) {
        if (mTCPSocket == null) {
            promise.reject("-1", "Socket不存在");
            return;
        }
        Log.i(TAG, "checkTcpConnection : " + (mTCPSocket.isConnected() ? "有效" : "无效"));
        if (mTCPSocket.isConnected() && mTCPSocket.getInetAddress().getHostAddress().equals(host)) {
            promise.resolve("1");
        } else {
            promise.reject("-1", "无匹配的TCP连接");
        }
    }

    /**
     * Clearing the flag also ends the timeout checker after its next sleep. Closing the socket
     * makes a reader blocked in readLine throw and end. Pending entries stay in mTcpTasks until a
     * later connection starts a new checker, which rejects them with 502.
     */
    @ReactMethod
    public void disconnectTcpConnection() {
        Log.i(TAG, "disconnectTcpConnection : 断开TCP连接");
        stopReceiver();

        try {
            if (mTCPSocket != null) {
                Log.i(TAG, "disconnectTcpConnection: mTCPSocket close start");
                mTCPSocket.close();
                Log.i(TAG, "disconnectTcpConnection: mTCPSocket close end");
                mTCPSocket = null;
            }

            if (mTCPBufferedReader != null) {
                mTCPBufferedReader.close();
            }

            if (mTCPOutputStream != null) {
                mTCPOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both loops before closing the sockets, so that threads woken by the closes exit rather
     * than loop again. mTcpTasks is not cleared.
     */
    public void dealloc() {
        Log.i(TAG, "dealloc");
        stopServer();
        stopReceiver();

        if (mUDPSocket != null) {
            mUDPSocket.disconnect();
            mUDPSocket.close();
            mUDPSocket = null;
        }

        if (mTCPSocket != null) {
            try {
                mTCPSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mTCPSocket = null;
        }

        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
        Log.i(TAG, "dealloc end");
    }

    /**
     * Needs a non-null mExecutor; only initUdpManager calls this, right after building the pool.
     */
    private void startServer() {
        Log.i(TAG, "startServer: mServerRunning=" + mServerRunning);
        if (!mServerRunning) {
            mServerRunning = true;
            mExecutor.execute(new ServerRunnable());
        }
    }

    private void stopServer() {
        Log.i(TAG, "stopServer: mServerRunning=" + mServerRunning);
        mServerRunning = false;
    }

    class ServerRunnable implements Runnable {

        DatagramPacket packet = null;
        byte[] data = null;

        @Override
        public void run() {
            while (mServerRunning) {
                try {
                    if (mUDPSocket != null) {
                        // A fresh buffer each pass keeps earlier bytes out of the text. Datagrams
                        // over 1024 bytes are cut to the buffer size.
                        data = new byte[1024];
                        packet = new DatagramPacket(data, data.length);
                        // 阻塞等待数据
                        mUDPSocket.receive(packet);
                        // The whole buffer is decoded, and trim() removes the trailing NULs left
                        // by the zero padding.
                        String receive = new String(packet.getData(), Charset.forName("UTF-8")).trim();
                        String ip = packet.getAddress().getHostAddress();
                        int port = packet.getPort();
                        Log.d(TAG, "ServerRunnable: data=" + receive + " ip=" + ip + " port=" + port);

                        // Packets with an empty address or an empty body are skipped; a body that
                        // is not JSON throws a JSONException, caught below, so the loop goes on.
                        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(receive)) {
                            // For example, a body {"devicename":"lock","port":8080} gives host set
                            // to the sender's address, devicename "lock" and port 8080. A missing
                            // port gives 0, and a missing devicename gives null.
                            JSONObject jsonObject = JSON.parseObject(receive);
                            WritableMap temObj = Arguments.createMap();
                            temObj.putString("host", ip);
                            temObj.putString("devicename", jsonObject.getString("devicename"));
                            temObj.putInt("port", jsonObject.getIntValue("port"));

                            // 上报事件到JS
                            UtilsModule.sendEvent(EVENT_UDPDATA, temObj);
                        }

                    }
                    Thread.sleep(10L); // 尽量不要睡眠为零
                } catch (IOException | InterruptedException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Starts at most one reader per change of the flag from false to true; establishTcpConnection
     * starts the other readers directly.
     */
    private void startReceiver() {
        Log.i(TAG, "startReceiver: mTCPReceiverRunning=" + mTCPReceiverRunning);
        if (!mTCPReceiverRunning) {
            mTCPReceiverRunning = true;
            mExecutor.execute(new ReceiveTCPRunnable());
        }
    }

    /**
     * Only clears the flag. A reader blocked in readLine keeps waiting until its socket closes.
     */
    private void stopReceiver() {
        Log.i(TAG, "stopReceiver: mTCPReceiverRunning=" + mTCPReceiverRunning);
        mTCPReceiverRunning = false;
    }

    /**
     * Reads the reply as lines. A line containing "HTTP/1.1" sets the status code, and a
     * "SessionId:" line names the request.
     */
    class ReceiveTCPRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Each reader keeps to the socket it started on and ends once that is closed, so
                // it never reads from the socket of a later connection.
                final Socket socket = mTCPSocket;
                if (socket == null)
                    return;
                InputStream inputStream = socket.getInputStream();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                mTCPBufferedReader = reader;
                while (mTCPReceiverRunning && !socket.isClosed()) {
                    if (!socket.isClosed() && socket.isConnected() && !socket.isInputShutdown()) {
                        // These values live through the whole inner read, so a status code carries
                        // over to the SessionId lines that follow it. For example, "HTTP/1.1 200
                        // OK" then "SessionId: 1234" resolves task 1234 with "200".
                        int nCode = 0;
                        String line = null;
                        int sid = -1;
                        while ((line = reader.readLine()) != null) {
                            Log.i(TAG, "readLine :" + line);
                            // These are substring checks applied in order, so when a line contains
                            // more than one of the codes, the last match wins. A status line with
                            // none of them leaves nCode unchanged.
                            if (line.contains("HTTP/1.1")) {
                                if (line.contains("200")) {
                                    Log.i(TAG, "TCP回复 200," + line);
                                    nCode = 200;
                                }

                                if (line.contains("404")) {
                                    Log.i(TAG, "TCP回复 404," + line);
                                    nCode = 404;
                                }

                                if (line.contains("500")) {
                                    Log.i(TAG, "TCP回复 500," + line);
                                    nCode = 500;
                                }
                            }

                            if (line.contains("SessionId:")) {
                                // substring(10) drops the ten characters of "SessionId:", which
                                // assumes the line starts with that prefix. Text that is not a
                                // number throws, is caught below, and ends this reader.
                                String sid_str = line.substring(10).trim();
                                // Ids of 1000 or less leave sid at its earlier value, -1 if none
                                // was seen, so no task matches.
                                if (Integer.valueOf(sid_str) > 1000) {
                                    sid = Integer.parseInt((sid_str));
                                }

                                Log.i(TAG, "读取到TCP消息," + line + ",sid = " + sid_str);
                                // Only a 200 is settled line by line. A 404 or 500 waits for the
                                // end-of-stream branch below or for the timeout checker.
                                if (nCode == 200) {
                                    TcpTask tcpTask = mTcpTasks.get(sid);
                                    if (tcpTask == null) {
                                        Log.i(TAG, "tcp reader code = 200 tcpTask = null  sessionId = " + sid);
                                        // Moves on to the next line, not to the next pass of the
                                        // outer loop.
                                        continue;
                                    }
                                    Log.i(TAG, "tcp reader code = 200 remove sessionid = " + sid);
                                    mTcpTasks.remove(sid);
                                    tcpTask.getPromise().resolve("200");
                                }
                            }
                        }

                        // Reached only at end of stream. Non-200 rejects the last session seen;
                        // both early returns end this reader, and mTCPReceiverRunning stays true
                        // (the timeout checker goes on), so the next connection starts a reader.
                        if (nCode != 200) {
                            if (sid == -1) {
                                Log.i(TAG, "tcp reader sessionID = -1 return");
                                return;
                            }

                            TcpTask tcpTask = mTcpTasks.get(sid);
                            if (tcpTask == null) {
                                Log.i(TAG, "tcp reader tcpTask = null");
                                return;
                            }
                            Log.i(TAG, "tcp reader remove sessionid = " + sid);
                            mTcpTasks.remove(sid);
                            // Any other code, including 0 when no status line was seen, is
                            // rejected with 401.
                            switch (nCode) {
                                case 404:
                                    tcpTask.getPromise().reject("404", "404 Not Found");
                                    break;
                                case 500:
                                    tcpTask.getPromise().reject("500", "500 内部错误");
                                    break;
                                default:
                                    tcpTask.getPromise().reject("401", "其他错误");
                                    break;
                            }
                        }
                    }
                    // After a stream that ended on a 200, the next pass reads null at once with
                    // sid -1 and returns.
                    Thread.sleep(10L); // 尽量不要睡眠为零
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls every 500 ms while the flag is set. A task is therefore rejected between about 1.0 and
     * 1.5 seconds after it was sent.
     */
    class CheckAllTcpTaskRunnable implements Runnable {

        @Override
        public void run() {
            while (mTCPReceiverRunning) {
                checkAllTcpTask();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.w(TAG, "CheckAllTcpTaskRunnable: catch error!!!!!!!!!!!!!!!!!!");
                }
            }
            Log.i(TAG, "CheckAllTcpTaskRunnable: over!!!!!!!!!!!!!!!!!!");
        }

    }


    /**
     * 检查是否有超时的tcp任务
     */
    private void checkAllTcpTask() {
        if (mTcpTasks.size() <= 0)
            return;

        Iterator<Map.Entry<Integer, TcpTask>> it = mTcpTasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TcpTask> entry = it.next();
            int id = entry.getKey();
            TcpTask value = entry.getValue();
            if (value == null)
                return;

            long time = Math.abs(value.getDate() - System.currentTimeMillis());
            // 大于1秒就是超时
            if (time > 1000) {
                mTcpTasks.remove(id);
                value.promise.reject("502", "超时错误");
                Log.i(TAG, "checkAllTcpTask: 超时任务 time = " + (time / 1000) + ",sid = " + id);
            }
        }
    }

    /**
     * The name JavaScript uses for this module.
     */
    @Override
    public String getName() {
        return "SNLocalDeviceService";
    }

}
