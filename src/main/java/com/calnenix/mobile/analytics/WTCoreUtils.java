package com.calnenix.mobile.analytics;

class WTCoreUtils {
    /** True for null or "". */
    protected static boolean isEmpty(String s) {
        // A string of only whitespace is not empty here.
        return s == null || s.length() == 0;
    }
}
