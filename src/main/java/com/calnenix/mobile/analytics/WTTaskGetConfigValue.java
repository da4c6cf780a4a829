/*
 * Returns the value the collector's config holds for key, as the config gives it.
 */
package com.calnenix.mobile.analytics;

/** Reads a configuration value. */
class WTTaskGetConfigValue extends WTTask<String> {
    private final WTDataCollector wtdc;
    private final String key;

    protected WTTaskGetConfigValue(WTDataCollector wtdc, String key) {
        this.wtdc = wtdc;
        this.key = key;
    }

    @Override
    protected String runTask() {
        return wtdc.getConfig().getValue(key);
    }
}
