/*
 * Wraps a native download. create passes this object and the paths to nativeCreate and keeps the
 * returned handle, which start, stop and destroy use afterwards, so create must run first. Native
 * reports arrive at downloadCallback, which forwards them to the registered callback.
 */
package net.dortatra.sz.p2p;

import android.util.Log;

public class P2PDownloader {
	private static final String TAG = "P2PDownloader";
	
	private long mHandler;
	private String mDstPath;
	
	private P2PDownloadCallback mCallback;
	
	
	/**
	 * No Java code in this class calls this private method; it is the entry point for reports from
	 * the native layer, which receives this object in nativeCreate. Type 1 is forwarded as
	 * progress and type -1 as error, carrying the value in progress; any other type is dropped.
	 */
	private void downloadCallback(String dst, String src, String savePath, int type, int progress) {
		Log.d(TAG, "downloadCallback: dst = " + dst + " srcPath = " + src + " dstPath = " + savePath
				+ " " + type + " " + progress);
		if (mCallback == null) {
			return;
		}
		if (type == 1) {
			mCallback.onProgress(this, dst, src, savePath, progress);
		} else if (type == -1) {
			mCallback.onError(this, dst, src, savePath, progress);
		}
	}

	public P2PDownloader() {}
	
	public String getDstPath() {
		return mDstPath;
	}
	
	public int create(String dst, String src, String srcPath, String dstPath, P2PDownloadCallback callback) {
		mDstPath = dstPath;
		mHandler = nativeCreate(this, dst, src, srcPath, dstPath);
		// A zero handle means native creation failed. The callback is then not stored, though
		// mDstPath has already been set.
		if (mHandler == 0) {
			return -1;
		}
		mCallback = callback;
		return 0;
	}

	public int start(long startPos, int quality, int playId, int speed) {
		// The native return value is ignored, so start always reports 0.
		nativeStart(mHandler, startPos, quality, playId, speed);
		return 0;
	}
	
	public int stop() {
		return nativeStop(mHandler);
	}
	
	public void destroy() {
		nativeDestroy(mHandler);
	}
	
	/***** jni *****/
	private native long nativeCreate(P2PDownloader downloader, String dst, String src, String srcPath, String dstPath);
	private native int nativeStart(long handler, long startPos, int quality, int playId, int speed);
	private native int nativeStop(long handler);
	private native void nativeDestroy(long handler);

}
