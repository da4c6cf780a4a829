package com.calnenix.mobile.analytics;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends the stored events: on request (send), and every wt_dc_send_interval_millis through the
 * collector's queue. While paused nothing is sent.
 */
class WTCoreEventSender {
    private final WTDataCollector wtdc;
    private final WTCoreSendHealthStatus sendHealth;
    /**
     * Volatile, because it is set and read on different threads without a lock.
     */
    private volatile boolean paused = false;

    protected WTCoreEventSender(final WTDataCollector wtdc, WTCoreSendHealthStatus sendHealth) {
        this.wtdc = wtdc;
        this.sendHealth = sendHealth;
        // The interval is read once; later changes to wt_dc_send_interval_millis do not reschedule
        // this timer.
        long interval = (Integer) WTCoreConfigSetting.SEND_INTERVAL_MILLIS.getParsedValue();
        // A daemon timer never keeps the process alive. Each tick asks the collector to transmit
        // instead of sending on the timer thread.
        new Timer("WTCoreEventSender", true).schedule(new TimerTask() {
            @Override
            public void run() {
                wtdc.transmitEvents();
            }
        }, interval, interval);
    }

    /** Sends on the calling thread (the collector's queue). */
    protected void send(boolean sendAll) {
        new WTCoreEventSendTask(sendAll, wtdc, this).run();
    }

    protected WTCoreEventStore getEventStore() {
        return wtdc.getEventStore();
    }

    protected WTCoreSendHealthStatus getSendHealth() {
        return sendHealth;
    }

    protected boolean isPaused() {
        return paused;
    }

    protected void setPaused(boolean paused) {
        this.paused = paused;
    }
}
