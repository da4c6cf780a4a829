package com.calnenix.mobile.analytics;

/** Adds a name/value to the metadata the RCS monitor sends with its polls. */
class WTCoreTaskSetRcsMetadata extends WTTask<Void> {
    private final String rcsKey;
    private final String rcsValue;
    private final WTDataCollector wtdc;

    protected WTCoreTaskSetRcsMetadata(String rcsKey, String rcsValue, WTDataCollector wtdc) {
        this.rcsKey = rcsKey;
        this.rcsValue = rcsValue;
        this.wtdc = wtdc;
    }

    @Override
    protected Void runTask() {
        // The pair reaches the monitor only when the task runs, not when it is built.
        wtdc.getRcsMonitor().setMetadata(rcsKey, rcsValue);
        return null;
    }
}
