package com.calnenix.mobile.analytics;

import android.content.Context;

/**
 * Looks up which store installed the app (the install referrer) and logs it; an app installed
 * otherwise has none.
 */
class WTTaskReferrerCheck extends WTTask<Void> {
    private final Context context;

    protected WTTaskReferrerCheck(WTDataCollector wtdc) {
        context = wtdc.getContext();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Void runTask() {
        // The result is null when nothing recorded an installer, and that case is logged as
        // "none".
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        WTCoreLog.i("Install referrer: " + (WTCoreUtils.isEmpty(installer) ? "none" : installer));
        return null;
    }
}
