package com.calnenix.mobile.analytics;

/** Sends the stored events now: all of them, or one wt_dc_event_send_maximum's worth. */
class WTCoreTaskInitiateEventSend extends WTTask<Void> {
    private final WTDataCollector wtdc;
    private final boolean sendAll;

    protected WTCoreTaskInitiateEventSend(WTDataCollector wtdc, boolean sendAll) {
        this.wtdc = wtdc;
        this.sendAll = sendAll;
    }

    @Override
    protected Void runTask() {
        // Sends on this task's thread.
        wtdc.getEventSender().send(sendAll);
        return null;
    }

    @Override
    protected boolean canBeDisabled() {
        // Returns true, so this send can be disabled, as event processing can.
        return true;
    }
}
