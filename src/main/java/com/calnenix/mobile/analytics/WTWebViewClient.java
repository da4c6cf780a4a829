package com.calnenix.mobile.analytics;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Carries the app's visitor session into the pages of a web view: each page it opens gets the
 * session's visitor-testing parameters added to its URL. With a conversion to track (Optimize), each
 * page it finishes records that conversion.
 */
class WTWebViewClient extends WebViewClient {
    private String conversionEvent;
    private String conversionId;

    protected WTWebViewClient(Context context) {
    }

    protected void trackConversion(String eventName, String hashValue) {
        conversionEvent = eventName;
        conversionId = hashValue;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // While a conversion is set, every finished page records it, including reloads of the same
        // page.
        if (conversionEvent != null) {
            WTDataCollector.getInstance().onConversionEvent(url, conversionEvent, conversionId, null, "optimize", null);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL that already carries the session loads as is, which also keeps the reload below
        // from looping.
        if (url.contains("wt_vtid=")) {
            return false;
        }
        String updatedUrl = WTDataCollector.getInstance().appendSessionParamsToUrl(url);
        // If appending gives null, the page still loads, without the parameters.
        view.loadUrl(updatedUrl != null ? updatedUrl : url);
        return true;
    }
}
