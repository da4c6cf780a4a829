/*
 * Every constructor marks the factor "current". It inherits the default isReady, so it is ready at
 * once, with no download.
 */
package com.calnenix.mobile.analytics;

/** A script-only factor: the value (a number) that switches the app's behaviour. */
class WTOptSwitchingFactor extends WTOptFactor {

    protected WTOptSwitchingFactor(Integer value, String identifier, String wtIdentifier) {
        super(value, identifier, wtIdentifier);
        cacheStatus = "current";
    }

    protected WTOptSwitchingFactor(String value, String identifier, String wtIdentifier) {
        super(value, identifier, wtIdentifier);
        cacheStatus = "current";
    }

    /**
     * Delegates first and sets the test id afterwards.
     */
    protected WTOptSwitchingFactor(Integer value, String identifier, long testIdentifier, String wtIdentifier) {
        this(value, identifier, wtIdentifier);
        this.testIdentifier = testIdentifier;
    }
}
