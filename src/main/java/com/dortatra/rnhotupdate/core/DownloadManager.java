/*
 * Picks cache file names for business bundle zips and delegates the fetch or copy to FileUtils.
 * Both go into the "buzResources" directory and report through the given listener.
 */
package com.dortatra.rnhotupdate.core;

import android.content.Context;

import com.dortatra.rnhotupdate.page.utils.FileUtils;
import com.dortatra.rnhotupdate.page.utils.Logger;

public class DownloadManager {
    public static void download(Context context, String bundleFilePath, int buzId, int version, String md5, boolean useLocalCache, UpdateProgressListener listener) {
        // The name encodes id, version and md5: buzId 3, version 2 and md5 "abc" give
        // "buz3_2_abc.zip", so a new version or checksum gets a new file name.
        FileUtils.downloadRNBundle(context, bundleFilePath, "buzResources", "buz" + buzId + "_" + version + "_" + md5 + ".zip", useLocalCache, listener);
    }


    public static void copy(Context context, String bundleFilePath, int buzId, UpdateProgressListener listener) {
        // Copied zips are named by buzId alone, so copying the same id again reuses the same name.
        String bundleName = "buzAssert" + buzId + ".zip";
        Logger.d("copy url:" + bundleFilePath + " buzId:" + buzId);
        FileUtils.copy(context, bundleFilePath, "buzResources", bundleName, listener);

    }
}
