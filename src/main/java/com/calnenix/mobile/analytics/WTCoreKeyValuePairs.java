package com.calnenix.mobile.analytics;

import android.net.Uri;

import java.util.HashMap;

/** The parameters of one event (or of a query string), by name. */
class WTCoreKeyValuePairs extends HashMap<String, Object> {

    /** Adds each name=value of a query string ("a=1&b=2"), decoded. */
    protected void addQueryString(String queryString) {
        if (WTCoreUtils.isEmpty(queryString)) {
            return;
        }
        for (String pair : queryString.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips a pair that starts with "=", since it has no name.
            if (eq > 0) {
                // The pair is split at its first "=", so "a=b=c" gives a = "b=c".
                put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            } else if (pair.length() > 0) {
                put(Uri.decode(pair), "");
            }
        }
    }
}
