package com.calnenix.mobile.analytics;

/**
 * Takes over a visitor's session from the visitor-testing parameters (wt_vtid: visitor id,
 * wt_vtvs: session start, wt_vt_f_tlh: last event), as WTTaskAppendSessionInfoToUrl writes them.
 */
class WTTaskSetSessionInfo extends WTTask<Void> {
    private final WTDataCollector wtdc;
    private final WTCoreKeyValuePairs kvp;

    protected WTTaskSetSessionInfo(WTDataCollector wtdc, WTCoreKeyValuePairs kvp) {
        this.wtdc = wtdc;
        this.kvp = kvp;
    }

    @Override
    protected Void runTask() {
        WTCoreSession session = wtdc.getSession();
        // A missing wt_vtid becomes the string "null", not null.
        session.setVisitorId(String.valueOf(kvp.get("wt_vtid")));
        // A missing or non-numeric wt_vtvs or wt_vt_f_tlh throws NumberFormatException after the
        // visitor id is already set.
        session.setSessionStart(Long.parseLong(String.valueOf(kvp.get("wt_vtvs"))));
        session.setLastEvent(Long.parseLong(String.valueOf(kvp.get("wt_vt_f_tlh"))));
        return null;
    }
}
