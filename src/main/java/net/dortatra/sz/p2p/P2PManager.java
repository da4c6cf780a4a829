/*
 * Singleton front end for a native P2P library. Building the single instance loads the library
 * through LibLoader. start calls native init on fixed port 20000 and marks the manager started.
 * exitP2p clears pending main-thread messages, resets the flag and calls native exit. Native
 * events return through p2pCallback to the callback passed to start, and the intercom, connect and
 * server methods call native code directly.
 */
package net.dortatra.sz.p2p;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import net.dortatra.sz.util.LibLoader;

public class P2PManager {
	private static final String TAG = "P2PManager";

	/**
	 * Created eagerly when the class initializes, so the first use of P2PManager also loads the
	 * native library.
	 */
	private static P2PManager manager = new P2PManager();

	public static P2PManager getInstance() {
		return manager;
	}

	private static final int MESSAGE_NET_CHANGE = 0;
	private static final int NET_CHANGE_INTEVAL_MS = 500;

	private P2PEventCallback mCallback;

	private boolean isStart = false;

	public boolean isStart() {
		return isStart;
	}

	/**
	 * Runs on the main looper, so its messages are handled on the UI thread; exitP2p empties its
	 * queue.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NET_CHANGE:
				break;
			}
		}
	};

	private P2PManager() {
		LibLoader.getLoader().load();
	}

	public int start(String id, String server, String key) {
		// Starts without the pnput option and with no callback, so native events are dropped.
		return start(id, false, server, key, null);
	}

	public int start(String id, boolean pnput, String server, String key, P2PEventCallback callback) {
		// Replaces any earlier callback before init, so passing null silences events from then on.
		mCallback = callback;
		int ret = init(id, 20000, pnput, server, key);
		Log.i(TAG, "p2p start : server = " + server + " id = " + id + " port = 20000" + "   ret = " + ret);
		// Set whether or not init succeeded, so isStart records that start ran, not that the
		// library is connected.
		isStart = true;
		return ret;
	}

	private native int init(String id, int port, boolean pnput, String server, String key);

	private native int netChange();

	public void networkChange() {
	}

	/**
	 * Returns "address scopeId" for the first non-loopback IPv6 address whose host name contains
	 * "wlan", keeping only the part before "%". For example, "fe80::1%wlan0" with scope 30 gives
	 * "fe80::1 30". Without a wlan match it returns the last such address whose host name has no
	 * "%", or "" if none.
	 */
	private String getLocalIpv6IpAndSoapId() {
		String ipv6 = "";
		try {
			boolean found = false;
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet6Address) {
							int scopeId = -1;
							scopeId = ((Inet6Address) inetAddress).getScopeId();
							Log.d(TAG, "HostAddress:  " + inetAddress.getHostAddress());
							Log.d(TAG, "HostName:  " + inetAddress.getHostName());
							Log.d(TAG, "scopeId:  " + scopeId);
							if (inetAddress.getHostName().contains("wlan")) {
								ipv6 = inetAddress.getHostName().split("%")[0] + " " + scopeId;
								found = true;
								// This break leaves only the inner loop; the found flag below ends
								// the outer loop.
								break;
							} else if (!inetAddress.getHostName().contains("%")) {
								ipv6 = inetAddress.getHostAddress() + " " + scopeId;
							}
						}
					}
				}
				// stop at the first wlan address
				if (found) {
					break;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "IP Address  " + ex.toString());
		}
		Log.i(TAG, "getLocalIpv6IpAndSoapId: " + ipv6);
		return ipv6;
	}

	public void exitP2p() {
		Log.i(TAG, "exitP2p: ");
		mHandler.removeCallbacksAndMessages(null);
		isStart = false;
		exit();
	}

	private native void exit();

	public native int setP2pState(String p2pId, int netType, String userName);

	public native long startIntercom(String srcId, String dstId, int pnputType);

	public native int sendIntercomData(long intercomHandler, int type, int encodeType, int deviceType, byte[] data);

	public native int stopIntercom(long intercomHandler);

	public native int connect(String accountId, String proxy, int port, String token, int capacity, int pnputType);

	public native int stopConnect(String id);
	public native int setSvr(String addr, int port);
	public native int removeAllHole();

	/**
	 * Forwards a native event's type and JSON text to the callback from start; with no callback
	 * the event is dropped.
	 */
	private void p2pCallback(int type, String message) {
		if (mCallback != null) {
			mCallback.onP2pCallBack(type, message);
		}
	}

}
