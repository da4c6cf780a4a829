/*
 * Receives a download's local path on success, its errors and its progress.
 */
package net.dortatra.app.sdk.net;

/**
 * 请求数据接口回调
 *
 */

public interface IDownloadCallBack<T> {
    void onSuccess(String localPath);
    void onError(Exception e, int servercode);

    void onProgress(float fraction, long current, long total);
}
