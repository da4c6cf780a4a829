package com.calnenix.mobile.analytics;

/** The server refused the data: the events sent are dropped. */
class WTCoreEventSendDataException extends RuntimeException {
    /**
     * Carries only a message; the cause's stack trace is not kept.
     */
    protected WTCoreEventSendDataException(String message) {
        super(message);
    }
}
