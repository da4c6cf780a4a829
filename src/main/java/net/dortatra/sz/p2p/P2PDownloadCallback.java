/*
 * Receives error codes and progress percentages from a P2PDownloader, together with its dst, src
 * and save path.
 */
package net.dortatra.sz.p2p;

public interface P2PDownloadCallback {
	
	void onError(Object downloader, String dst, String src, String savePath, int error);
	void onProgress(Object downloader, String dst, String src, String savePath, int percent);

}
