/*
 * Loads one business bundle's JavaScript into the React instance of the given host, choosing a
 * route by the bundle's script type. Asset and file bundles are handed to the bridge at once and
 * reported as successes. Network and zipped-asset bundles are first fetched or copied through
 * DownloadManager, which streams progress, and the unpacked script is loaded only when that
 * finishes. In multi-bundle debug mode nothing is loaded and success is reported immediately.
 */
package com.dortatra.rnhotupdate.core;

import android.content.Context;

import com.facebook.react.AsyncReactActivity;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableMap;
import com.dortatra.rnhotupdate.page.utils.FileUtils;
import com.dortatra.rnhotupdate.page.utils.Logger;
import com.cmcc.hmjz.utils.RNEvent;

import java.io.File;

public class PreLoadScript {


    public void loadScript(Context context, ReactNativeHost reactNativeHost, LoadScriptListener listener, RnBundle rnBundle) {
        // Success is reported with no path, message or code, so the caller proceeds as if the
        // script had loaded.
        if (ScriptLoadUtil.MULTI_DEBUG) {
            listener.onLoadComplete(true,null,null,0);
            return;
        }
        AsyncReactActivity.ScriptType pathType = rnBundle.scriptType;
        String relativePath = rnBundle.bundleFilePath;
        // Obtained once here and also captured by the asynchronous completion callback below.
        CatalystInstance catalystInstance = ScriptLoadUtil.getCatalystInstance(reactNativeHost);
        Logger.d("loadScript pathType=" + pathType);
        // A null scriptType, or any value other than these four, returns without calling the
        // listener at all.
        if (pathType == AsyncReactActivity.ScriptType.ASSET) {
            ScriptLoadUtil.loadScriptFromAsset(context, catalystInstance, relativePath, false);
            listener.onLoadComplete(true, null, null, 0);
        } else if (pathType == AsyncReactActivity.ScriptType.FILE) {
            // For FILE bundles bundleFilePath is relative to the app's files directory:
            // "buz/index.bundle" becomes filesDir/buz/index.bundle. The same absolute path is also
            // passed as the source URL.
            String filePath = new File(context.getFilesDir() + File.separator + relativePath).getAbsolutePath();
            ScriptLoadUtil.loadScriptFromFile(filePath, catalystInstance, filePath, false);
            listener.onLoadComplete(true, filePath, null, 0);
        } else if (pathType == AsyncReactActivity.ScriptType.NETWORK || pathType == AsyncReactActivity.ScriptType.ASSERT_ZIP) {
            // Serves both download and copy. Each progress value is forwarded to JavaScript as a
            // "buzLoadProgress" event tagged with buzId and productId.
            UpdateProgressListener updateProgressListener = new UpdateProgressListener() {
                @Override
                public void updateProgressChange(int progress) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("progress", progress);
                    writableMap.putInt("buzId",rnBundle.buzId);
                    writableMap.putString("productId",rnBundle.productId);
                    RNEvent.emit("buzLoadProgress", writableMap);
                }

                @Override
                public void complete(boolean success, String msg, int code) {
                    // On failure the downloader's message and code pass through unchanged, with a
                    // null path.
                    if (!success) {
                        listener.onLoadComplete(false, null, msg, code);
                        return;
                    }
                    // The script is looked for under bundleFileName inside the package folder
                    // named by the current package md5, not at the download location. If it is
                    // missing, success becomes false, but msg, code and the expected path are
                    // still reported.
                    String currentPackageMd5 = FileUtils.getCurrentPackageMd5(context);
                    String filePath = FileUtils.appendPathComponent(FileUtils.getPackageFolderPath(context, currentPackageMd5), rnBundle.bundleFileName);
                    File file = new File(filePath);
                    if (file.exists()) {
                        ScriptLoadUtil.loadScriptFromFile(filePath, catalystInstance, filePath, false);
                    } else {
                        success = false;
                    }
                    listener.onLoadComplete(success, filePath, msg, code);
                }
            };
            if (pathType == AsyncReactActivity.ScriptType.NETWORK) {
                DownloadManager.download(context, relativePath, rnBundle.buzId, rnBundle.version, rnBundle.md5, rnBundle.useLocalCache, updateProgressListener);
            } else if (pathType == AsyncReactActivity.ScriptType.ASSERT_ZIP) {
                DownloadManager.copy(context, relativePath, rnBundle.buzId, updateProgressListener);
            }
        }
    }


}
