/*
 * Gives JS UDP messaging and a small HTTP endpoint as the module SocketManager. One shared
 * DatagramSocket sends datagrams from a five-thread pool. Once startServer runs, a receive loop on
 * that pool forwards each incoming datagram to JS as a socketDataReminder event. An AndServer
 * instance on port 9000 serves assets and accepts status reports on device/status, which become
 * socketStatusReminder events. An init method must run before sending, because sends return early
 * while the pool is null; closeSocket stops the loop, closes the socket and drops the pool.
 */
package com.cmcc.hmjz.bridge.common;

import android.util.Log;

import com.cmcc.hmjz.utils.WifiMgr;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.RequestHandler;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.util.HttpRequestParser;
import com.yanzhenjie.andserver.website.AssetsWebsite;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class SocketManager extends ReactContextBaseJavaModule {


    private static final String SOCKET_DATA_REMINDER = "socketDataReminder";
    private static final String SOCKET_STATUS_REMINDER = "socketStatusReminder";
    private static final String TAG = "SocketManager";

    private ReactApplicationContext mContext = null;
    private DatagramSocket mSocket = null;
    private ExecutorService mExecutor = null;
    /**
     * Controls the receive loop. It is read on a pool thread and written by the JS-facing methods;
     * volatile makes a write from closeSocket visible to the loop.
     */
    private volatile boolean mServerRunning = false;

    /**
     * Created on the first startLocalServer call and kept after stopping, so later starts reuse
     * the same instance.
     */
    private Server mLocalServer = null;

    public SocketManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        Log.i(TAG, "SocketManager: construct!!!");

    }

    @Override
    public String getName() {
        return TAG;
    }

//    初始化 socketManager
    @ReactMethod
    public void initSocketManager() {
        Log.i(TAG, "initSocketManager: mExecutor=" + mExecutor + " mSocket=" + mSocket);
        mServerRunning = false;
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(5);
        }

        try {
            if (mSocket == null) {
                mSocket = new DatagramSocket();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Java-side overload that takes the same steps as the JS version.
     */
    public void initSocketManager(boolean isBroadcast) {
        Log.i(TAG, "initSocketManager isBoradcast : mExecutor=" + mExecutor + " mSocket=" + mSocket);
        mServerRunning = false;
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(5);
        }

        try {
            if (mSocket == null) {
                mSocket = new DatagramSocket();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void initSocketManagerWithPort(String port) {
        Log.i(TAG, "initSocketManagerWithPort: mExecutor=" + mExecutor + " mSocket=" + mSocket + ",port = " + port);
        mServerRunning = false;
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(5);
        }

        try {
            if (mSocket == null) {
                mSocket = new DatagramSocket(Integer.parseInt(port));
                Log.i(TAG, "mSocket = " + mSocket);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        startServer();
    }

//    关闭socket连接
    @ReactMethod
    public void closeSocket() {
        Log.i(TAG, "closeSocket: ");
        // The flag is cleared before the socket closes. Closing makes a blocked receive throw; the
        // loop catches that IOException, re-checks the flag and exits.
        stopServer();
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
        if (mExecutor != null) {
            // shutdown lets queued sends finish but refuses new tasks. Nulling both fields makes
            // the next init build fresh ones.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    //    socket给设备发送UDP数据，address格式为 ip:port
    @ReactMethod
    public void sendUdpData(String sendContent,String address) {
        Log.i(TAG, "sendUdpData: data=" + sendContent + " address=" + address);
        // For example, "host:5000" splits into host "host" and port 5000; the second field must be
        // a plain integer.
        String[] split = address.split(":");
        if (mExecutor == null) {
            Log.e(TAG, "sendUdpData: mExecutor == null");
            return;
        }
        mExecutor.execute(new SendRunnable(split[0], Integer.valueOf(split[1]), sendContent));
    }


    @ReactMethod
    public void sendBroadcastDataToIP(String ip, int port, String sendContent) {
        Log.i(TAG, "sendBroadcastData: data=" + sendContent);

        // Before initSocketManager and after closeSocket there is no pool (and no socket).
        if (mExecutor == null) {
            Log.e(TAG, "sendBroadcastData: mExecutor == null");
            return;
        }
        // The send is queued first. startServer then starts receiving only if the loop flag is
        // clear, so repeated broadcasts do not queue another loop while one is flagged as running.
        mExecutor.execute(new SendRunnable(ip, port, sendContent));
        //如果没有开启，请开启一下服务
        startServer();
    }



    /**
     * Sends one datagram per task on a pool thread, so the host lookup and the send stay off the
     * JS calling thread.
     */
    class SendRunnable implements Runnable {
        private String mIp = null;
        private Integer mPort = null;
        private String mData = null;
        private DatagramPacket mPacket = null;

        SendRunnable(String ip, Integer port, String data) {
            mIp = ip;
            mPort = port;
            mData = data;
        }

        @Override
        public void run() {
            try {
                //发送
                if (mData != null) {
                    WifiMgr instance = WifiMgr.getInstance(mContext);
                    Log.v("devlog","cur ssid = "+instance.getCurSSid()+" send start data ="+mData);
                    // The shared socket is bound through WifiMgr's mNetWork, when present, before
                    // every send, so the binding follows whatever network it holds at that moment.
                    if (instance.mNetWork != null) {
                        instance.mNetWork.bindSocket(mSocket);
                    }

                    // The packet length is the UTF-8 byte count, not the character count: "é" is
                    // one char but two bytes.
                    byte[] bytes = mData.getBytes(Charset.forName("UTF-8"));
                    InetAddress inetAddress = InetAddress.getByName(mIp);
                    mPacket = new DatagramPacket(bytes, bytes.length, inetAddress, mPort);
                    if (mSocket != null) {
                        mSocket.send(mPacket);

                    } else {
                        Log.e(TAG, "run: socket == null ");
                    }
                    Log.v("devlog","cur ssid = "+instance.getCurSSid()+" send end data ="+mData);
                }
            } catch (UnknownHostException e) {
                Log.w(TAG, "run: send udp data fail UnknownHostException");
                e.printStackTrace();
            } catch (IOException exception) {
                Log.w(TAG, "run: send udp data fail IOException");
                exception.printStackTrace();
            }

        }
    }

    @ReactMethod
    public void startLocalServer() {
        // The first call builds a server on port 9000 with a 10-second timeout, serving the assets
        // folder root and routing device/status to mLocalServerHandler. Later calls only restart
        // it when it is not running.
        if (mLocalServer == null) {
            mLocalServer = new AndServer.Build()
                    .port(9000)
                    .website(new AssetsWebsite(mContext.getAssets(), ""))
                    .timeout(10 * 1000)
                    .listener(mLocalServerListener)
                    .registerHandler("device/status", mLocalServerHandler)
                    .build()
                    .createServer();
            mLocalServer.start();
        } else if (!mLocalServer.isRunning()) {
            mLocalServer.start();
        }
    }

    @ReactMethod
    public void closeLocalServer() {
        // Stops the server without clearing mLocalServer, so startLocalServer restarts the same
        // server.
        if (mLocalServer != null) {
            mLocalServer.stop();
        }
    }

    private RequestHandler mLocalServerHandler = new RequestHandler() {
        @Override
        public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
            Log.i(TAG, "mLocal server handle: ");
            //解析请求参数
            Map<String, String> params = HttpRequestParser.parse(request);
            // Both status and deviceId are required. If either is missing, no event is sent and
            // the reply body carries code 401.
            if (params.containsKey("status") && params.containsKey("deviceId")) {
                String statusStr = params.get("status");
                String deviceId = params.get("deviceId");
                Log.i(TAG, "handle: found status = " + statusStr + " deviceId = " + deviceId);

                // -1 marks a status that is not an integer: status=abc with deviceId=d1 emits
                // status -1 for d1 and still replies with code 200.
                int status = -1;
                try {
                    status = Integer.parseInt(statusStr);
                } catch (Exception e) {
                    Log.e(TAG, "handle: parseint status fail status = " + statusStr);
                    e.printStackTrace();
                }
                sendStatus(status, deviceId);

                if (response != null) {
                    String jsonStr = "{"
                            + "\"code\":\"200\","
                            + "\"msg\":\"success\""
                            + "}";
                    StringEntity entity = new StringEntity(jsonStr, "utf-8");
                    response.setEntity(entity);
                }
            } else {
                Log.w(TAG, "handle: not found status or deviceId");
                if (response != null) {
                    String jsonStr = "{"
                            + "\"code\":\"401\","
                            + "\"msg\":\"not found status or deviceId\""
                            + "}";
                    StringEntity entity = new StringEntity(jsonStr, "utf-8");
                    response.setEntity(entity);
                }
            }
        }
    };

    private Server.Listener mLocalServerListener = new Server.Listener() {
        @Override
        public void onStarted() {
            Log.i(TAG, "mLocal server onStarted: ");
        }

        @Override
        public void onStopped() {
            Log.i(TAG, "mLocal server  onStopped: ");
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, "mLocal server  onError: " + e);
        }
    };

    /**
     * Emits a map of status and deviceId under socketStatusReminder through UtilsModule.sendEvent.
     */
    private void sendStatus(int status, String deviceId) {
        WritableMap params = Arguments.createMap();
        params.putInt("status", status);
        params.putString("deviceId", deviceId);
        UtilsModule.sendEvent(SOCKET_STATUS_REMINDER,params);
    }

    /**
     * Queues one receive loop when the flag is clear, setting the flag first so later calls skip.
     * mExecutor must be non-null; every caller creates or checks it beforehand. The loop holds one
     * of the five pool threads until it exits.
     */
    private void startServer() {
        Log.i(TAG, "startServer: mServerRunning=" + mServerRunning);
        if (mServerRunning == false) {
            mServerRunning = true;
            mExecutor.execute(new ServerRunnable());
        }
    }

    /**
     * Only clears the flag. A loop blocked in receive keeps waiting until a datagram arrives or
     * the socket closes, which is why closeSocket closes it right after.
     */
    private void stopServer() {
        Log.i(TAG, "stopServer: mServerRunning=" + mServerRunning);
        mServerRunning = false;
    }

    /**
     * Each pass uses a fresh 1024-byte buffer. A longer datagram is cut to its first 1024 bytes,
     * since DatagramSocket drops whatever does not fit.
     */
    class ServerRunnable implements Runnable {
        //声明数据数组
        byte[] data = null;
        //声明数据包
        DatagramPacket packet = null;

        @Override
        public void run() {
            while (mServerRunning) {
                try {
                    if (mSocket != null) {
                        //定义数据包大小
                        data = new byte[1024];
                        //初始化数据包
                        packet = new DatagramPacket(data, data.length);
                        //阻塞接收数据
                        mSocket.receive(packet);
                        // The whole buffer is decoded, and trim strips the trailing NUL padding
                        // along with any whitespace at the edges: a 2-byte "ok" becomes "ok", not
                        // 1024 characters.
                        String recieveMsg = new String(packet.getData(), Charset.forName("UTF-8")).trim();
                        String hostAddress = packet.getAddress().getHostAddress();
                        int port = packet.getPort();
                        Log.i(TAG, "ServerRunnable: data=" + recieveMsg + " ip=" + hostAddress + " port=" + port);

                        WritableMap params = Arguments.createMap();
                        params.putString("name","data");
                        params.putString("data",recieveMsg);
                        // The sender is reported as ip:port, the same form sendUdpData takes, so
                        // JS can reply by passing it back.
                        params.putString("address",hostAddress+":"+port);
                        UtilsModule.sendEvent(SOCKET_DATA_REMINDER,params);

                    }
                    // Sleeps 10 ms between receives. IO and interrupt errors are printed, and the
                    // loop goes on while the flag stays set.
                    Thread.sleep(10);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
