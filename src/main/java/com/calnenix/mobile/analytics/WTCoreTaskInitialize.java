package com.calnenix.mobile.analytics;

import android.content.Context;

/**
 * Builds the collector's parts once its configuration is loaded: client info, session, event
 * store, send health, http client, sender and the RCS monitor (started when wt_dc_rcs_enabled).
 */
class WTCoreTaskInitialize extends WTTask<Void> {
    private final WTDataCollector wtdc;

    protected WTCoreTaskInitialize(WTDataCollector wtdc) {
        this.wtdc = wtdc;
    }

    @Override
    protected Void runTask() {
        Context context = wtdc.getContext();
        WTConfig config = wtdc.getConfig();
        WTCoreClientInfo.initialize(context);
        wtdc.setSession(new WTCoreSession(context, config));
        wtdc.setEventStore(new WTCoreEventStore(context, config));
        WTCoreSendHealthStatus sendHealth = new WTCoreSendHealthStatus(context);
        wtdc.setHttpClient(new WTCoreHttpClient());
        // Set after the event store and http client, which the sender and its tasks reach through
        // wtdc.
        wtdc.setEventSender(new WTCoreEventSender(wtdc, sendHealth));
        WTCoreRcsMonitor rcsMonitor = new WTCoreRcsMonitor(wtdc);
        wtdc.setRcsMonitor(rcsMonitor);
        // Started only after the http client is set, since the first poll runs at once and uses
        // it.
        if ((Boolean) WTCoreConfigSetting.RCS_ENABLED.getParsedValue()) {
            rcsMonitor.start();
        }
        return null;
    }
}
