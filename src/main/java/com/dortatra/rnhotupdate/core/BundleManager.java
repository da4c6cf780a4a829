/*
 * Process-wide singleton that records which business bundles have loaded, keyed by buzId.
 * onLoadSuccess adds an id and isLoaded checks for it.
 */
package com.dortatra.rnhotupdate.core;

import com.dortatra.rnhotupdate.page.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class BundleManager {
    private static BundleManager instance = new BundleManager();
    /**
     * Ids are only added and never removed, so a bundle stays marked as loaded for the life of the
     * process. Two bundles that share a buzId count as one.
     */
    private Set<Integer> loadOkSet = new HashSet<>();

    private BundleManager() {
    }

    public static BundleManager getInstance() {
        return instance;
    }

    public void onLoadSuccess(RnBundle rnBundle) {
        Logger.d("BundleManager.onLoadSuccess buzId=" + rnBundle.buzId);
        loadOkSet.add(rnBundle.buzId);
    }


    public boolean isLoaded(RnBundle rnBundle) {
        return loadOkSet.contains(rnBundle.buzId);
    }
}
