package com.calnenix.mobile.analytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image retrieval, caching, and hashing helper
 */
class WTOptImageCache {

    /** Completion callback for download completion and cache write */
    protected abstract class IDownloadCompletionCallback {

        protected IDownloadCompletionCallback(Object userParams) {
            this.userParams = userParams;
        }

        public abstract void completeBlock(boolean success);

        /** Reference to user params */
        protected Object userParams;
    }

    /** Download completion callback */
    protected interface ICompletionCallback {

        /**
         * Completion callback
         * @param bitmap Bitmap that contains the downloaded content
         */
        void completeBlock(Bitmap bitmap);
    }

    /** Generate a md5 hash for the url, used for naming the cached file */
    protected static String hashForURL(URL url) {
        // A null url yields null, and pathForURL then builds a path ending in "null".
        if (url == null) {
            return null;
        }
        byte[] byteUrl = url.toString().getBytes();
        try {
            // generate MD5 hash and get the byte array
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteUrl);
            byte[] md5 = messageDigest.digest();

            // convert the md5 byte array -> hex formatted string
            if (md5.length == 0) {
                return null;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : md5) {
                // Bytes under 0x10 give a single hex digit with no leading zero, so the name can
                // be shorter than 32 characters.
                stringBuilder.append(Integer.toHexString(b & 0xFF));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            WTCoreLog.e("hashForURL exception:" + e.getMessage());
        } catch (NullPointerException e) {
            WTCoreLog.e("hashForURL exception:" + e.getMessage());
        }
        return null;
    }

    /** Get the path to the cache directory */
    protected static String imageCacheDirectory() {
        return WTOptimizeManager.getContext().getCacheDir().getAbsolutePath();
    }

    /** Get the full path to the cached item */
    protected static String pathForURL(URL url) {
        return imageCacheDirectory() + "/" + hashForURL(url);
    }

    /** Search the image cache for an item using the url as a key */
    static boolean cacheHitForURL(URL url, String location) {

        boolean cacheHit = false;

        // check the directory
        String fullPath = pathForURL(url);

        // append temp to the filename if necessary
        if (location.equals("temp")) {
            // Temp copies live beside current ones under the same hash with a "temp" suffix.
            fullPath += "temp";
        }

        // check for file existence
        File file = new File(fullPath);

        // A file counts as a hit only if it decodes as a bitmap; an existing but corrupt file is a
        // miss.
        if (!file.isDirectory() && file.exists()) {
            // directory and file seem to exist, see if file is a bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap != null) {
                cacheHit = true;
            }
        }
        return cacheHit;
    }


    /** Search the image cache for an item (after hashing the url for the item as the key) */
    protected static boolean cacheHitForURL(URL url) {
        return cacheHitForURL(url, "current");
    }

    /** Check temp cache */
    static boolean tempCacheHitForURL(URL url) {
        return cacheHitForURL(url, "temp");
    }

    /** Search the image cache for an item (after hashing the url for the item as the key) */
    protected static Bitmap imageForURL(URL url) {

        // check the directory
        String fullPath = pathForURL(url);

        // check for file existence
        File file = new File(fullPath);

        // This always reads the current copy, never the temp one.
        if (!file.exists()) {
            return null;
        }

        // directory and file seem to exist, see if file is a bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Return the locally cached image for the url, or null */
    protected static Bitmap imageWithURL(URL url) {
        return imageForURL(url);
    }

    /** Check to see if we have a local copy of the image, and if not, download from remote URL. If the download completes, the block will complete with a Boolean flag indicating if a resource exists */
    protected static void downloadImageWithURL(URL url, IDownloadCompletionCallback completionBlock) {
        // Downloads made without a location go to the temp copy.
        downloadImageWithURL(url, "temp", completionBlock);
    }

    /** Check to see if we have a local copy of the image, and if not, download from remote URL. If the download completes, the block will complete with a Boolean flag indicating if a resource exists */
    static void downloadImageWithURL(URL url, final String location, final IDownloadCompletionCallback completionBlock) {

        final File directory = new File(imageCacheDirectory());
        boolean performDownload = false;

        // get the full path
        String fullPath = pathForURL(url);

        // append temp to the filename if necessary
        String filePath = fullPath;
        if ("temp".equals(location)) {
            filePath += "temp";
        }

        // check for file existence
        File file = new File(filePath);


        // An existing file is reported as success without decoding it, unlike cacheHitForURL.
        if (directory.exists()) {
            // check for file existence
            if (file.exists()) {
                if (completionBlock != null) {
                    completionBlock.completeBlock(true);
                }
            } else {
                performDownload = true;
            }
        } else {
            // A missing cache directory is created and forces a download even if the file could
            // not exist.
            directory.mkdir();

            performDownload = true;

        }

        // start the download task if necessary
        if (performDownload) {

            final ImageParams imageParams = new ImageParams();
            imageParams.fullPath = fullPath;
            imageParams.completionBlock = completionBlock;

            WTOptTaskDownloadImage downloadImageAsyncTask = new WTOptTaskDownloadImage();
            WTOptimizeManager.sharedManager().downloadImageURL(url, downloadImageAsyncTask.new ICompletionCallback(imageParams) {

                @Override
                protected void completeBlock(Bitmap bitmap) {

                    IDownloadCompletionCallback foregroundCompletion = null;

                    // get a reference to the user callback
                    if (userParams != null && ((ImageParams) userParams).completionBlock != null) {
                        foregroundCompletion = ((ImageParams) userParams).completionBlock;
                    }

                    boolean completionStatus = false;

                    // save the file (offline)
                    if (bitmap == null) {
                        if (foregroundCompletion != null) {
                            foregroundCompletion.completeBlock(false);
                        }
                    } else {
                        // write data to the file
                        FileOutputStream fileOutputStream = null;
                        String fullPath = ((ImageParams) userParams).fullPath;
                        try {
                            // append temp to the filename if necessary
                            if ("temp".equals(location)) {
                                // The suffix is added again here because imageParams holds the
                                // path without it.
                                fullPath += "temp";
                            }
                            fileOutputStream = new FileOutputStream(fullPath);

                            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

                            bitmap.compress(compressFormat, 100, fileOutputStream);
                        } catch (Exception e) {
                            WTCoreLog.e("downloadImageWithURL exception:" + e.getMessage());
                        } finally {
                            // The cache entry is recorded even when writing the file failed.
                            WTOptimizeManager.sharedManager().getStore().addImageCache(location, url.toString(), fullPath);
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e1) {
                                // ignore
                            }
                        }

                        // execute the foreground completion
                        if (foregroundCompletion != null) {
                            // bitmap is known to be non-null here, so success is reported even if
                            // the write threw.
                            completionStatus = (bitmap != null);
                            foregroundCompletion.completeBlock(completionStatus);
                        }
                    }
                }
            });
        }
    }

    private static final class ImageParams {
        IDownloadCompletionCallback completionBlock;
        String fullPath;
    }

}
