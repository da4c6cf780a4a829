package com.calnenix.mobile.analytics;

import java.util.Map;

/**
 * Completes a built event with the client info, the wt_dc_extra_params and the session fields,
 * and stores it. Then sends the stored events if asked (forceSend) or once the store is
 * wt_dc_auto_send_threshold_percent full.
 */
class WTCoreTaskProcessEvent extends WTTask<Void> {
    private final WTCoreKeyValuePairs kvp;
    private final WTDataCollector wtdc;
    private final boolean forceSend;

    protected WTCoreTaskProcessEvent(WTCoreKeyValuePairs kvp, WTDataCollector wtdc) {
        this(kvp, wtdc, false);
    }

    protected WTCoreTaskProcessEvent(WTCoreKeyValuePairs kvp, WTDataCollector wtdc, boolean forceSend) {
        this.kvp = kvp;
        this.wtdc = wtdc;
        this.forceSend = forceSend;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Void runTask() {
        // Client info and then the extra params go over the built event, replacing any event or
        // custom value with the same name.
        kvp.putAll(WTCoreClientInfo.getClientInfo(wtdc.getContext()));
        Map<String, String> extra = (Map<String, String>) WTCoreConfigSetting.EXTRA_PARAMS.getParsedValue();
        if (extra != null) {
            kvp.putAll(extra);
        }
        // Session fields are added after the client info and the extra params.
        wtdc.getSession().processNextEvent(kvp);

        WTCoreEventStore store = wtdc.getEventStore();
        store.addEvent(kvp);
        // The setting is a fraction of the cap: 0.5 with a cap of 1000 sends at 500 stored events.
        double full = (Double) WTCoreConfigSetting.AUTO_SEND_THRESHOLD_PERCENT.getParsedValue()
                * (Integer) WTCoreConfigSetting.MAX_PERSISTED_EVENTS.getParsedValue();
        if (forceSend || store.getEventCount() >= full) {
            // sendAll is false: at most one wt_dc_event_send_maximum's worth is sent, on this
            // thread.
            wtdc.getEventSender().send(false);
        }
        return null;
    }

    @Override
    protected boolean canBeDisabled() {
        return true;
    }
}
