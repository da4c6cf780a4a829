package com.calnenix.mobile.analytics;

/** A view that takes the Optimize factors of its identifier (WTOptButton, WTOptTextView, ...). */
interface WTIOptimizeUIView {
    void applyTest();

    /**
     * WTOnClickListener looks up the view's conversions by this identifier.
     */
    String getWtIdentifier();

    void setWtIdentifier(String wtIdentifier);

    boolean hasConversions();
}
