package com.calnenix.mobile.analytics;

/** Sets a configuration value, kept for later starts when persist is true. */
class WTTaskSetConfigSetting extends WTTask<Boolean> {
    private final String key;
    private final String value;
    private final boolean persist;
    private final WTDataCollector wtdc;

    protected WTTaskSetConfigSetting(String key, String value, boolean persist, WTDataCollector wtdc) {
        this.key = key;
        this.value = value;
        this.persist = persist;
        this.wtdc = wtdc;
    }

    @Override
    protected Boolean runTask() {
        // With persist false the value holds for this start only. The Boolean is whatever setValue
        // reports.
        return wtdc.getConfig().setValue(key, value, persist);
    }
}
