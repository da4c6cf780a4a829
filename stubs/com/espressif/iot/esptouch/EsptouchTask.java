// Stand-in for Espressif's EspTouch SDK (com.espressif.iot.esptouch), not served in the form the app
// calls: see README.
// No device can take this stand-in's provisioning code, so none is sent: like the SDK it listens on
// UDP 18266 for the devices' answers (one byte, len(ssid) + len(password) + 9, then the device's
// 6-byte BSSID and 4-byte IPv4 address) and reports them as the SDK does.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    private static final String TAG = "EsptouchTask";
    private static final int LISTEN_PORT = 18266;
    private static final long WAIT_MILLIS = 58000;

    private final byte[] mApSsid;
    private final byte[] mApBssid;
    private final byte[] mApPassword;
    private final Context mContext;
    private boolean mBroadcast = true;
    private volatile boolean mInterrupted = false;
    private volatile DatagramSocket mSocket;

    /**
     * The BSSID and context go unused here. The SDK puts the BSSID into the provisioning data it
     * sends.
     */
    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        mApSsid = apSsid;
        mApBssid = apBssid;
        mApPassword = apPassword;
        mContext = context;
    }

    /**
     * This has no effect here, since nothing is sent. In the SDK it picks broadcast or multicast
     * for the provisioning packets.
     */
    @Override
    public void setPackageBroadcast(boolean broadcast) {
        mBroadcast = broadcast;
    }

    @Override
    public void interrupt() {
        mInterrupted = true;
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        int expected = expectTaskResultCount <= 0 ? Integer.MAX_VALUE : expectTaskResultCount;
        byte expectOneByte = (byte) (mApSsid.length + mApPassword.length + 9);
        List<IEsptouchResult> results = new ArrayList<>();
        List<String> bssids = new ArrayList<>();
        long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        try {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(LISTEN_PORT));
            mSocket = socket;
            if (mInterrupted) {
                socket.close();
            }
            byte[] buffer = new byte[64];
            while (!mInterrupted && !Thread.currentThread().isInterrupted()
                    && results.size() < expected && System.currentTimeMillis() < deadline) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout(200);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (packet.getLength() != 11 || buffer[0] != expectOneByte) {
                    Log.w(TAG, "not a device's answer, length " + packet.getLength());
                    continue;
                }
                StringBuilder bssid = new StringBuilder();
                for (int i = 1; i <= 6; i++) {
                    bssid.append(String.format("%02x", buffer[i] & 0xff));
                }
                if (!bssids.contains(bssid.toString())) {
                    bssids.add(bssid.toString());
                    results.add(new Result(true, bssid.toString(), InetAddress.getByAddress(Arrays.copyOfRange(buffer, 7, 11))));
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "executeForResults: " + e);
        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
        }
        boolean cancelled = mInterrupted || Thread.currentThread().isInterrupted();
        if (results.isEmpty()) {
            Result none = new Result(false, null, null);
            none.mCancelled = cancelled;
            results.add(none);
        }
        return results;
    }

    private static class Result implements IEsptouchResult {
        private final boolean mSuc;
        private final String mBssid;
        private final InetAddress mInetAddress;
        private boolean mCancelled;

        Result(boolean suc, String bssid, InetAddress inetAddress) {
            mSuc = suc;
            mBssid = bssid;
            mInetAddress = inetAddress;
        }

        @Override
        public boolean isSuc() {
            return mSuc;
        }

        @Override
        public String getBssid() {
            return mBssid;
        }

        @Override
        public boolean isCancelled() {
            return mCancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return mInetAddress;
        }
    }
}
