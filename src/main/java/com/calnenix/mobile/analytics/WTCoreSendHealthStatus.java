package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

/**
 * Whether events may be sent now: a network is connected (Wi-Fi when wt_dc_only_send_over_wifi)
 * and the battery is charging or above wt_dc_battery_min_charge_percent, read again at most every
 * wt_dc_battery_check_millis. An unknown battery state counts as fine.
 */
class WTCoreSendHealthStatus {
    private final Context context;
    private long batteryCheckedAt = 0;
    private boolean batteryLow = false;

    protected WTCoreSendHealthStatus(Context context) {
        this.context = context;
    }

    protected synchronized boolean isOk() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        // The network checks come first, so a refused network skips the battery read.
        if ((Boolean) WTCoreConfigSetting.ONLY_SEND_OVER_WIFI.getParsedValue() && network.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        long now = System.currentTimeMillis();
        // A batteryCheckedAt of 0 forces the first read. In between reads the last answer is
        // reused.
        if (batteryCheckedAt == 0 || now - batteryCheckedAt >= (Integer) WTCoreConfigSetting.BATTERY_CHECK_MILLIS.getParsedValue()) {
            batteryCheckedAt = now;
            // Reset first, so a failed or missing reading counts as fine.
            batteryLow = false;
            try {
                // A null receiver returns the last sticky battery intent without registering
                // anything.
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Any nonzero EXTRA_PLUGGED (charging) never counts as low.
                if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) {
                    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // The level is scaled to a percent: level 30 with scale 200 gives 15.
                    batteryLow = level >= 0 && scale > 0
                            && level * 100 / scale < (Integer) WTCoreConfigSetting.BATTERY_MIN_CHG_PERCENT.getParsedValue();
                }
            } catch (Exception e) {
                WTCoreLog.e("Battery state unknown", e);
            }
        }
        return !batteryLow;
    }
}
