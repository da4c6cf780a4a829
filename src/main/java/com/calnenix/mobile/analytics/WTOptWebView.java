/*
 * A WebView that reports conversion tracking and accepts data pushed from page scripts through
 * "wtapp" URLs. The tracking constructors turn on JavaScript, register the view's client with the
 * optimize manager for an event name and hash, and only then install that client.
 * shouldStartLoadWithRequest turns the JSON query of a "wtapp" URL into cookies in the manager's
 * store.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WTOptWebView extends WebView {
    /**
     * One client per view; the manager is handed it before it becomes this view's client.
     */
    final private WTWebViewClient client = new WTWebViewClient(null);

    /**
     * Uses the shared manager; the manager-taking constructor uses the one passed in instead.
     */
    private void enableTrackConversion(String eventName, String hashValue) {
        WebSettings settings = super.getSettings();
        settings.setJavaScriptEnabled(true);
        if (client != null) {
            WTOptimizeManager.sharedManager().enableTrackConversionInWebView(client, eventName, hashValue);
            setWebViewClient(client);
        }
    }

    public WTOptWebView(Context context) {
        super(context);
    }

    public WTOptWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean shouldStartLoadWithRequest(String url) {
        Uri uri = Uri.parse(url);
        if(uri.getScheme().equals("wtapp")){
            if(!TextUtils.isEmpty(uri.getQuery()) && uri.getQuery().length() > 0) {
                JSONObject obj;
                try{
                    String data = URLDecoder.decode(uri.getEncodedQuery(), "UTF-8");
                    // Removes every occurrence of "data=", not just a leading one.
                    data = data.replace("data=","");
                    obj = new JSONObject(data);
                } catch(Exception e){
                    WTCoreLog.e("Error Parsing JSON from embedded webview: " + url);
                    return  false;
                }
                readCookies(obj);
            }
            else{
                WTCoreLog.e("Error finding query string in embedded webview: " + url);
            }
            return false;
        }
        else return true;
    }

    /**
     * Store failures are logged and swallowed, so the caller still returns false.
     */
    private void readCookies(JSONObject obj) {
        WTOptStore store = WTOptimizeManager.sharedManager().getStore();
        try {
            store.saveCookies(obj,"jsonCookies");
        } catch (Exception e) {
            WTCoreLog.e("Error reading cookies  from JSONObject ", e);
        }
    }

    /**
     * Same steps as enableTrackConversion, against the given manager.
     */
    protected WTOptWebView(WTOptimizeManager manager, Context context, String eventName, String hashValue) {
        super(context, (AttributeSet) null);

        WebSettings settings = super.getSettings();
        settings.setJavaScriptEnabled(true);
        if (client != null) {
            manager.enableTrackConversionInWebView(client, eventName, hashValue);
            setWebViewClient(client);
        }
    }

    protected WTOptWebView(Context context, String eventName, String hashValue) {
        this(context, (AttributeSet) null, eventName, hashValue);
    }

    protected WTOptWebView(Context context, AttributeSet attrs, String eventName, String hashValue) {
        super(context, attrs);
        enableTrackConversion(eventName, hashValue);
    }

    protected WTOptWebView(Context context, AttributeSet attrs, int defStyleAttr, String eventName, String hashValue) {
        super(context, attrs, defStyleAttr);
        enableTrackConversion(eventName, hashValue);
    }

    @Deprecated
    protected WTOptWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing, String eventName, String hashValue) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        enableTrackConversion(eventName, hashValue);
    }

}
