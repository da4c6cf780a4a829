/*
 * The caller sets url and completion before running the task, as downloadImageURL does. Both the
 * connect and the read timeout use DOWNLOAD_TIMEOUT_MILLISECONDS. Only a 200 answer is decoded;
 * other statuses and any exception are logged and leave the result null. The connection is
 * disconnected before the callback runs on the task's thread.
 */
package com.calnenix.mobile.analytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image and hands the decoded bitmap (null if it could not be had) to its callback.
 */
class WTOptTaskDownloadImage extends WTTask<Bitmap> {
    protected URL url;
    protected ICompletionCallback completion;

    /** Told the result of a download; userParams is what the caller gave it. */
    protected abstract class ICompletionCallback {
        /**
         * Set at construction and never read by this class.
         */
        protected Object userParams;

        protected ICompletionCallback(Object userParams) {
            this.userParams = userParams;
        }

        protected abstract void completeBlock(Bitmap bitmap);
    }

    @Override
    protected Bitmap runTask() {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            int timeout = (Integer) WTCoreConfigSetting.DOWNLOAD_TIMEOUT_MILLISECONDS.getParsedValue();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Calling getResponseCode again in the log line reuses the answer already read.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                // decodeStream gives null for a body that is not an image, and the callback then
                // gets null.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                WTCoreLog.e("Image " + url + ": HTTP " + connection.getResponseCode());
            }
        } catch (Exception e) {
            WTCoreLog.e("Image download failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // completion is optional, and the bitmap is still returned.
        if (completion != null) {
            completion.completeBlock(bitmap);
        }
        return bitmap;
    }
}
