/*
 * Gets a bundle zip by download or asset copy, then installs it. Installing hashes the zip and
 * unpacks it into its folder. It then records the folder under that hash in preferences and marks
 * the hash as current. Each path reports through the caller's UpdateProgressListener and ends in a
 * complete call. The code is 0 for success, -1 for a failed download or copy, and -2 for a failed
 * unzip. The lookups read the same preferences to map the current hash back to its folder.
 */
package com.dortatra.rnhotupdate.page.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortatra.rnhotupdate.core.UpdateProgressListener;

import net.dortatra.app.sdk.net.IDownloadCallBack;
import net.dortatra.app.sdk.net.okhttp.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Bundle zips: downloaded or copied from assets to bundles/zips, unpacked into bundles/&lt;folder&gt;
 * under the files directory. The last unpacked zip is the current package, known by its md5.
 */
public class FileUtils {
    private static final String PREFS_NAME = "rn_bundle_packages";
    private static final String KEY_CURRENT_PACKAGE = "currentPackageMd5";

    public static void downloadRNBundle(final Context context, String url, final String folder, String zipName, boolean useLocalCache, final UpdateProgressListener listener) {
        final File zip = getZipFile(context, zipName);
        // A zip left by an earlier install is reused, since install deletes the zip only on
        // failure. A cache hit needs the same zipName and reports 100 at once.
        if (useLocalCache && zip.exists()) {
            Logger.d("downloadRNBundle use local cache " + zip);
            listener.updateProgressChange(100);
            install(context, zip, folder, listener);
            return;
        }
        // Progress starts at 0; later values come only from the download callback.
        listener.updateProgressChange(0);
        HttpUtil.downloadFile(url, zip.getAbsolutePath(), new IDownloadCallBack() {
            @Override
            public void onSuccess(String localPath) {
                install(context, zip, folder, listener);
            }

            @Override
            public void onError(Exception e, int servercode) {
                // The partial file is deleted so that a later useLocalCache call does not install
                // it.
                zip.delete();
                listener.complete(false, "download fail: " + e.getMessage(), -1);
            }

            @Override
            public void onProgress(float fraction, long current, long total) {
                listener.updateProgressChange((int) fraction);
            }
        });
    }

    public static void copy(final Context context, final String assetPath, final String folder, String zipName, final UpdateProgressListener listener) {
        final File zip = getZipFile(context, zipName);
        // The copy runs on its own thread, so install and every listener call happen off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.updateProgressChange(0);
                try {
                    FileCopy.copy(context, assetPath, zip.getAbsolutePath());
                } catch (Exception e) {
                    Logger.e(e);
                    listener.complete(false, "copy fail: " + e.getMessage(), -1);
                    // Returns before install, so a failed copy never reaches the unzip step.
                    return;
                }
                listener.updateProgressChange(100);
                install(context, zip, folder, listener);
            }
        }).start();
    }

    public static String getCurrentPackageMd5(Context context) {
        return getPrefs(context).getString(KEY_CURRENT_PACKAGE, null);
    }

    public static String getPackageFolderPath(Context context, String md5) {
        // Maps an md5 to the folder that install stored under it; an md5 with no record yields the
        // bundles directory path itself.
        return appendPathComponent(getBundlesDir(context), getPrefs(context).getString(md5, ""));
    }

    public static String appendPathComponent(String basePath, String appendPathComponent) {
        return new File(basePath, appendPathComponent).getPath();
    }

    private static void install(Context context, File zip, String folder, UpdateProgressListener listener) {
        try {
            // The hash is taken before unzipping, so the key belongs to the zip as received.
            // Installing the same file twice keeps one key and overwrites its entry.
            String md5 = md5(zip);
            // unzip counts only file entries, so a zip that holds only directories, or nothing,
            // counts as failed.
            if (unzip(zip, new File(getBundlesDir(context), folder)) == 0) {
                zip.delete();
                listener.complete(false, "unzip fail: no entries in " + zip.getName(), -2);
                return;
            }
            // One edit sets both the folder mapping and the current hash, so they change together;
            // apply writes them to disk asynchronously.
            getPrefs(context).edit().putString(md5, folder).putString(KEY_CURRENT_PACKAGE, md5).apply();
            listener.complete(true, null, 0);
        } catch (Exception e) {
            Logger.e(e);
            // The zip is removed on any failure so that a later cached install does not retry the
            // same bad file.
            zip.delete();
            listener.complete(false, "unzip fail: " + e.getMessage(), -2);
        }
    }

    private static int unzip(File zip, File destDir) throws Exception {
        int count = 0;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved under destDir; a nested name such as a/b.js gets its
                // parent a/ created first.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns only the current entry's bytes and gives -1 at that entry's
                    // end, so each file gets only its own content.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                count++;
            }
        }
        return count;
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 always gives
            // 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static File getZipFile(Context context, String zipName) {
        // Zips sit in bundles/zips beside the unpacked folders; for example, zipName app.zip
        // becomes files/bundles/zips/app.zip.
        return new File(getBundlesDir(context), "zips" + File.separator + zipName);
    }

    private static String getBundlesDir(Context context) {
        return context.getFilesDir() + File.separator + "bundles";
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
