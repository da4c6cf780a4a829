package com.calnenix.mobile.analytics;

/** Pauses (false) or resumes (true) sending; events are still stored while paused. */
class WTCoreTaskToggleTransmission extends WTTask<Void> {
    private final WTDataCollector wtdc;
    private final boolean transmit;

    protected WTCoreTaskToggleTransmission(WTDataCollector wtdc, boolean transmit) {
        this.wtdc = wtdc;
        this.transmit = transmit;
    }

    @Override
    protected Void runTask() {
        // The flag is inverted: transmit true unpauses the sender, and false pauses it.
        wtdc.getEventSender().setPaused(!transmit);
        return null;
    }
}
