package com.calnenix.mobile.analytics;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Carries the app's visitor session into the pages of a web view: each page it opens gets the
 * session's visitor-testing parameters added to its URL.
 */
class WTWebViewClient extends WebViewClient {
    protected WTWebViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("wt_vtid=")) {
            return false;
        }
        view.loadUrl(WTDataCollector.getInstance().appendSessionParamsToUrl(url));
        return true;
    }
}
