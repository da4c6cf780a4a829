package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.res.Resources;

/**
 * Makes the collector's configuration: each WTCoreConfigSetting key found among the app's string
 * resources (res/values/calnenix_settings.xml) is applied, then the values persisted by
 * setConfigSetting. A required setting left without a valid value is logged.
 */
class WTCoreTaskLoadConfig extends WTTask<Void> {
    private final WTDataCollector wtdc;

    protected WTCoreTaskLoadConfig(WTDataCollector wtdc) {
        this.wtdc = wtdc;
    }

    @Override
    protected Void runTask() {
        Context context = wtdc.getContext();
        Resources res = context.getResources();
        WTConfig config = new WTConfig(context);
        for (WTCoreConfigSetting setting : WTCoreConfigSetting.values()) {
            int id = res.getIdentifier(setting.getKey(), "string", context.getPackageName());
            // getIdentifier gives 0 when the app defines no such string; the setting is then left
            // as it is.
            if (id != 0) {
                config.setValue(setting.getKey(), res.getString(id), false);
            }
        }
        // Persisted values are applied after the resources, so they replace them.
        config.loadPersisted();
        for (WTCoreConfigSetting setting : WTCoreConfigSetting.values()) {
            // A missing value is only logged; loading goes on and the configuration is installed
            // anyway.
            if (setting.isRequired() && !setting.validate(setting.getValue())) {
                WTCoreLog.e("Required setting " + setting.getKey() + " is missing");
            }
        }
        wtdc.setConfig(config);
        return null;
    }
}
