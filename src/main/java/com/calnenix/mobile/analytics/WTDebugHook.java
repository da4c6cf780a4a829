package com.calnenix.mobile.analytics;

/**
 * Point where the SDK reports what it is about to do (an HTTP post and its payload) to the debug
 * log.
 */
class WTDebugHook {
    protected enum WTDebugEventType {
        HTTP_POST
    }

    private static final WTDebugHook INSTANCE = new WTDebugHook();

    protected static WTDebugHook getInstance() {
        return INSTANCE;
    }

    protected void debugEvent(WTDebugEventType type, byte[] data) {
        // Only the payload's size is logged, never its bytes, and a null payload counts as 0.
        WTCoreLog.d("Debug hook " + type + ": " + (data == null ? 0 : data.length) + " bytes");
    }
}
