package com.calnenix.mobile.analytics;

/** The collector under the name the app's bridge calls it by: the WTDataCollector singleton. */
public class CalnenixDataCollector {
    /**
     * Returns the same instance as WTDataCollector.getInstance(); nothing new is created here.
     */
    public static WTDataCollector getInstance() {
        return WTDataCollector.getInstance();
    }
}
