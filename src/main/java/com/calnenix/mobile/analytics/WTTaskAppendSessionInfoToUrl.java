/*
 * Writes the three visitor-testing parameters under the names that WTTaskSetSessionInfo reads
 * back. Times are written as the session's numbers in decimal text.
 */
package com.calnenix.mobile.analytics;

import android.net.Uri;

/** Returns the URL with the session's visitor-testing parameters added to its query. */
class WTTaskAppendSessionInfoToUrl extends WTTask<String> {
    private final WTDataCollector wtdc;
    private final String url;

    protected WTTaskAppendSessionInfoToUrl(WTDataCollector wtdc, String url) {
        this.wtdc = wtdc;
        this.url = url;
    }

    @Override
    protected String runTask() {
        WTCoreSession session = wtdc.getSession();
        // Parameters already in the query are kept and these are added after them, encoded. A name
        // that is already there gets a second copy.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("wt_vtvs", String.valueOf(session.getSessionStart()))
                .appendQueryParameter("wt_vt_f_tlh", String.valueOf(session.getLastEvent()))
                .appendQueryParameter("wt_vtid", session.getVisitorId())
                .build().toString();
    }
}
