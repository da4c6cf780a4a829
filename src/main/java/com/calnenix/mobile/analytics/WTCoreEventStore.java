package com.calnenix.mobile.analytics;

import android.content.Context;

import java.util.List;

/**
 * The stored events (Calnenix.db). Each event gets the next id above the highest stored one,
 * starting at 1; events are handed out and removed oldest first, so the stored ids stay one run
 * and their count is the width of the range.
 */
class WTCoreEventStore {
    private final WTCoreEventDb db;

    protected WTCoreEventStore(Context context, WTConfig config) {
        db = new WTCoreEventDb(context);
    }

    protected synchronized int getEventCount() {
        List<Long> range = db.getEventIdRange();
        // The ids form one run, so the count is last - first + 1: ids 5..9 give 5.
        return range == null ? 0 : (int) (range.get(1) - range.get(0) + 1);
    }

    /**
     * Stores an event unless the store already holds wt_dc_event_table_size_maximum events.
     *
     * @return false if it was not stored
     */
    protected synchronized boolean addEvent(WTCoreKeyValuePairs event) {
        // The cap is checked before inserting, so a full store drops the new event and keeps the
        // old ones.
        if (getEventCount() >= (Integer) WTCoreConfigSetting.MAX_PERSISTED_EVENTS.getParsedValue()) {
            WTCoreLog.e("Event store is full: event dropped");
            return false;
        }
        List<Long> range = db.getEventIdRange();
        // The new id is one above the highest, and an empty store starts again at 1.
        return db.insertEvent(event, range == null ? 1 : range.get(1) + 1);
    }

    /** The oldest events, at most count of them. */
    protected synchronized WTCoreEventBatch getEvents(int count) {
        List<Long> range = db.getEventIdRange();
        if (range == null || count <= 0) {
            return new WTCoreEventBatch();
        }
        // This covers ids first..first+count-1: first 5 and count 3 give 5..7.
        return db.getEvents(range.get(0), range.get(0) + count - 1);
    }

    protected synchronized void removeEventBatch(WTCoreEventBatch batch) {
        for (Long eventId : batch.getEventIds()) {
            db.removeEvent(eventId);
        }
    }
}
