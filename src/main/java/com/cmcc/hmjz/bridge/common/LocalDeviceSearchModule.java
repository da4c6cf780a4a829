/*
 * Provides a React Native module, registered as SNLocalDeviceSearch, that sends UTF-8 text as UDP
 * datagrams to one fixed address and port and reports every datagram it receives to JavaScript.
 * initUdpManager must run first. It creates the shared five-thread pool and a socket bound to
 * local port 7321, then starts one receive loop on that pool. sendBroadcastData queues a
 * SendRunnable on the same pool, so the sends and the blocking receive use one socket from
 * different threads. dealloc clears the volatile loop flag, closes the socket and shuts down the
 * pool; a later initUdpManager builds them again.
 */
package com.cmcc.hmjz.bridge.common;

import android.util.Log;

import com.cmcc.hmjz.utils.WifiMgr;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @type module
 * @name 局域网设备搜索类
 * @description 主要实现局域网设备搜索功能
 */
public class LocalDeviceSearchModule extends ReactContextBaseJavaModule {
    private static final String TAG = LocalDeviceSearchModule.class.getSimpleName();

    /**
     * Used only by SendRunnable, to get the WifiMgr whose SSID is logged around each send.
     */
    private ReactApplicationContext mContext;

    /**
     * Shared by the receive loop and every SendRunnable. It is null before initUdpManager, after a
     * failed bind and after dealloc.
     */
    private DatagramSocket mUDPSocket = null;

    private ExecutorService mExecutor = null;

    /**
     * Volatile so that the loop on a pool thread sees the false written by dealloc.
     */
    private volatile boolean mServerRunning = false;

    private static final String UDP_BROADCAST_IP = "239.1.1.100";

    /**
     * 事件名称
     */
    private static final String EVENT_UDPDATA = "ReceivedUdpData";

    /**
     * Only the first getInstance call builds the module, so later callers share it, along with the
     * context passed that first time.
     */
    private static LocalDeviceSearchModule mInstance;

    private LocalDeviceSearchModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    public static NativeModule getInstance(ReactApplicationContext reactContext) {
        if (mInstance == null) {
            mInstance = new LocalDeviceSearchModule(reactContext);
        }
        return mInstance;
    }

    /**
     * Repeat calls are harmless because the pool and the socket are built only when null, so one
     * loop starts per socket. If binding port 7321 fails, the SocketException is only logged and
     * mUDPSocket stays null. The pool still exists, so later sends are queued and log that the
     * socket is null.
     */
    @ReactMethod
    public void initUdpManager() {
        Log.i(TAG, "initUdpManager: mExecutor=" + mExecutor + " mUDPSocket=" + mUDPSocket);
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(5);
        }
        try {
            if (mUDPSocket == null) {
                mUDPSocket = new DatagramSocket(7321);
                Log.i(TAG, "mUDPSocket = " + mUDPSocket);
                mUDPSocket.setBroadcast(true);
                startServer();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void sendBroadcastData(String data) {
        Log.d(TAG, "发送数据:" + data);
        // Runs on the pool, off the JS thread; mExecutor is null until initUdpManager has run (and
        // after dealloc), and then there is no socket either, so nothing is sent.
        if (mExecutor == null) {
            Log.e(TAG, "sendBroadcastData: mExecutor == null");
            return;
        }
        // Each call gets its own runnable, so sends may run at the same time on the pool's other
        // threads, and their order is not fixed.
        mExecutor.execute(new SendRunnable(UDP_BROADCAST_IP, 9588, data));
    }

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
                // A null payload is skipped without a log.
                if (mData != null) {
                    WifiMgr wifi = WifiMgr.getInstance(mContext);
                    Log.v(TAG, "cur ssid = " + wifi.getCurSSid() + " send start data =" + mData + " mUDPSocket:" + mUDPSocket + " mServerRunning:" + mServerRunning);
                    byte[] bytes = mData.getBytes(Charset.forName("UTF-8"));
                    InetAddress address = InetAddress.getByName(mIp);
                    mPacket = new DatagramPacket(bytes, bytes.length, address, mPort);
                    // dealloc may have nulled the socket between queueing and running; in that
                    // case the send is only logged.
                    if (mUDPSocket != null) {
                        mUDPSocket.send(mPacket);
                    } else {
                        Log.e(TAG, "run: socket == null ");
                    }
                    Log.v(TAG, "cur ssid = " + wifi.getCurSSid() + " send end data =" + mData);
                }
            } catch (UnknownHostException e) {
                Log.e(TAG, "run: send udp data fail UnknownHostException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "run: send udp data fail IOException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs mExecutor to be non-null, which holds because only initUdpManager calls this, after it
     * builds the pool. The flag check keeps a second loop from starting.
     */
    private void startServer() {
        Log.i(TAG, "startServer: mServerRunning=" + mServerRunning);
        if (!mServerRunning) {
            mServerRunning = true;
            mExecutor.execute(new ServerRunnable());
        }
    }

    /**
     * Only clears the flag. A loop blocked in receive wakes when dealloc closes the socket;
     * receive then throws, and the loop sees false and ends.
     */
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
                        // A fresh zeroed buffer each pass keeps bytes from an earlier longer
                        // datagram out of the decoded text. Datagrams over 1024 bytes are cut to
                        // the buffer size.
                        data = new byte[1024];
                        packet = new DatagramPacket(data, data.length);
                        // 阻塞等待数据
                        mUDPSocket.receive(packet);
                        // Decodes the whole buffer rather than getLength() bytes, and trim()
                        // removes the trailing zero bytes. For example, a 5-byte "hello" leaves
                        // 1019 zeros, which decode to NULs and are trimmed, giving "hello".
                        String receive = new String(packet.getData(), Charset.forName("UTF-8")).trim();
                        String ip = packet.getAddress().getHostAddress();
                        int port = packet.getPort();
                        Log.d(TAG, "ServerRunnable: data=" + receive + " ip=" + ip + " port=" + port);

                        // The event carries the fixed name "receive data" and the text; the
                        // sender's address and port are only logged.
                        WritableMap temObj = Arguments.createMap();
                        temObj.putString("name", "receive data");
                        temObj.putString("data", receive);

                        // 上报事件到JS
                        UtilsModule.sendEvent(EVENT_UDPDATA, temObj);
                    }
                    Thread.sleep(10L); // 尽量不要睡眠为零
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "ServerRunnable Exception:" + e.getCause());
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Called from Java, not from JavaScript. The flag is cleared before the close so that the
     * loop, woken by the failing receive, exits instead of waiting again.
     */
    public void dealloc() {
        Log.i(TAG, "dealloc");
        stopServer();

        if (mUDPSocket != null) {
            mUDPSocket.disconnect();
            mUDPSocket.close();
            mUDPSocket = null;
        }

        if (mExecutor != null) {
            // shutdown lets tasks already running finish but rejects new ones, so any later
            // sendBroadcastData finds mExecutor null.
            mExecutor.shutdown();
            mExecutor = null;
        }
        Log.i(TAG, "dealloc end");
    }

    @Override
    public String getName() {
        return "SNLocalDeviceSearch";
    }
}
