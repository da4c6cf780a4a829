package com.calnenix.mobile.analytics;

/** A send failed for a reason other than the data: the events stay in the store. */
class WTCoreEventSendException extends RuntimeException {
    /**
     * Unchecked, so it passes through methods that do not declare it.
     */
    protected WTCoreEventSendException(String message) {
        super(message);
    }
}
