package com.calnenix.mobile.analytics;

import android.net.Uri;

import org.json.JSONObject;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Remote configuration: every wt_dc_rcs_poll_interval_millis it GETs wt_dc_rcs_url_base + the DCS
 * id (the RCS metadata as its query) and applies each name/value of the JSON object it answers
 * as a setting.
 */
class WTCoreRcsMonitor {
    private final WTDataCollector wtdc;
    private final Map<String, String> metadata = new HashMap<String, String>();

    protected WTCoreRcsMonitor(WTDataCollector wtdc) {
        this.wtdc = wtdc;
    }

    protected synchronized void setMetadata(String key, String value) {
        metadata.put(key, value);
    }

    protected void start() {
        // Read once at start; a new poll interval takes effect only at the next start.
        long interval = (Integer) WTCoreConfigSetting.RCS_POLL_INTERVAL_MILLIS.getParsedValue();
        new Timer("WTCoreRcsMonitor", true).schedule(new TimerTask() {
            @Override
            public void run() {
                poll();
            }
        }, 0, interval);
    }

    private void poll() {
        try {
            Uri.Builder uri = Uri.parse(WTCoreConfigSetting.RCS_URL_BASE.getParsedValue() + WTCoreConfigSetting.DCSID.getValue()).buildUpon();
            // Locked so that setMetadata cannot change the map while it is being iterated.
            synchronized (this) {
                for (Map.Entry<String, String> entry : metadata.entrySet()) {
                    uri.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            WTCoreHttpClient.Response response = wtdc.getHttpClient().get(new URL(uri.build().toString()));
            // No response, or any code other than 200, leaves the settings unchanged.
            if (response == null || response.getResponseCode() != 200) {
                return;
            }
            JSONObject settings = new JSONObject(response.getBody());
            Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Applied without persist, so remote values last only until the next start.
                // getString also returns numbers and booleans as text.
                wtdc.setConfigSetting(key, settings.getString(key), false);
            }
        } catch (Exception e) {
            // Any failure is logged and the timer keeps polling. Keys applied before the failure
            // stay applied.
            WTCoreLog.e("Remote configuration failed", e);
        }
    }
}
