package com.calnenix.mobile.analytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * A redirect factor: the URL of the image its view shows. The image is fetched into the image
 * cache of the factor's cache status (once per URL and status); the factor is ready when it is
 * there.
 */
class WTOptImageFactor extends WTOptFactor {
    private volatile boolean downloaded = false;

    protected WTOptImageFactor(String url, String identifier, String wtIdentifier, String cacheStatus) {
        super(url, identifier, wtIdentifier);
        this.cacheStatus = cacheStatus;
        // download() runs before the second constructor sets testIdentifier, so it must not use
        // that field.
        download();
    }

    protected WTOptImageFactor(String url, String identifier, long testIdentifier, String wtIdentifier, String cacheStatus) {
        this(url, identifier, wtIdentifier, cacheStatus);
        this.testIdentifier = testIdentifier;
    }

    protected URL remoteURL() {
        try {
            return new URL((String) rawValue);
        } catch (MalformedURLException e) {
            WTCoreLog.d("Image factor " + identifier + " has no URL: " + rawValue);
            return null;
        }
    }

    private void download() {
        final URL url = remoteURL();
        if (url == null) {
            // A factor with no usable URL counts as downloaded, so waiting on it does not block.
            downloaded = true;
            return;
        }
        final WTOptStore store = WTOptimizeManager.sharedManager().getStore();
        HashMap<String, String> started = store.getDownloadedImageCacheMap().get(cacheStatus);
        String path = started == null ? null : started.get(url.toString());
        if (path != null) {
            // another factor fetches it (path "") or has fetched it
            downloaded = !path.isEmpty();
            return;
        }
        // The placeholder is stored before the fetch starts, so other factors for the same URL and
        // status don't fetch it again.
        store.addImageCache(cacheStatus, url.toString(), "");
        WTOptImageCache.downloadImageWithURL(url, cacheStatus, (new WTOptImageCache()).new IDownloadCompletionCallback(null) {
            @Override
            public void completeBlock(boolean success) {
                if (success) {
                    // For the "temp" status the cache records the path with a "temp" suffix, and
                    // other statuses get the plain path.
                    store.addImageCache(cacheStatus, url.toString(), WTOptImageCache.pathForURL(url) + ("temp".equals(cacheStatus) ? "temp" : ""));
                }
                downloaded = success;
                // This call is made for its side effect: on success it posts the ready
                // notification.
                isReady();
            }
        });
    }

    @Override
    protected boolean isReady() {
        if (downloaded) {
            // Each call with downloaded true posts again, and notifyReady keeps observers from
            // hearing it twice.
            WTOptimizeManager.sharedManager().postNotification("WTFactorIsReady", this);
        }
        return downloaded;
    }
}
