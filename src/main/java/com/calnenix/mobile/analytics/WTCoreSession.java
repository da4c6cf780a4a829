/*
 * Tracks the visitor id and session timing for analytics events and writes them into each event's
 * SDK keys. processNextEvent reads the event time from WT.ets, decides whether it opens a new
 * visit, session or day, and adds the visitor and session keys. Session start, last event time and
 * visitor id are written to a WTCoreKvpStore on every change, so they survive restarts. Session
 * limits and the time zone come from configuration and are refreshed by a config observer.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Session determines visitor id and session state. Session information is
 * persisted. Session information is added to SDKKeys for event collection
 * 
 */
class WTCoreSession {
	private static final String visitorIdKey = "visitor id";
	private static final String sessionStartKey = "session start";
	private static final String lastEventKey = "last event";
	
	private final Context context;
	private final WTCoreKvpStore store;
	private long sessionStart;
	private long lastEvent;
	private String visitorId;
	private long maxSessionMillis; 
	private long sessionTimeoutMillis; 	
	private TimeZone tz;

	protected WTCoreSession(Context context, WTConfig config) {
		this.context = context;
		this.store = new WTCoreKvpStore("WTCoreSession", context);
		loadFromStore();
		maxSessionMillis = 		(Integer) WTCoreConfigSetting.MAX_SESSION_MILLIS.getParsedValue();
		sessionTimeoutMillis = 	(Integer) WTCoreConfigSetting.SESSION_TIMEOUT_MILLIS.getParsedValue();
		// Read after loadFromStore; the observer below replaces each of these three values when
		// the config reports that this setting changed.
		tz =	getTzFromOffset(WTCoreConfigSetting.TIMEZONE.getValue());
		
		config.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				if (data == WTCoreConfigSetting.TIMEZONE) {
					tz = getTzFromOffset(WTCoreConfigSetting.TIMEZONE.getValue());
				}
				else if (data == WTCoreConfigSetting.MAX_SESSION_MILLIS) {
					maxSessionMillis = 		(Integer) WTCoreConfigSetting.MAX_SESSION_MILLIS.getParsedValue();
				}
				else if (data == WTCoreConfigSetting.SESSION_TIMEOUT_MILLIS) {
					sessionTimeoutMillis = 	(Integer) WTCoreConfigSetting.SESSION_TIMEOUT_MILLIS.getParsedValue();
				}
			}
		});
	}

	protected void processNextEvent(WTCoreKeyValuePairs sdkKeys) {
		if (!sdkKeys.containsKey("WT.ets")) {
			throw new IllegalStateException("Event does not contain WT.ets");
		}
		// WT.ets holds the event time in epoch milliseconds; a non-numeric value throws
		// NumberFormatException.
		final long currentEvent = Long.valueOf(sdkKeys.get("WT.ets").toString());

		// Zero means nothing was loaded from the store, so the event is marked as the first of its
		// visit, session and day, with no previous event time.
		if (sessionStart == 0) {
			setSessionStart(currentEvent);
			sdkKeys.put("WT.vt_f", "1");
			sdkKeys.put("WT.vt_f_s", "1");
			sdkKeys.put("WT.vt_f_d", "1");
			sdkKeys.put("WT.vt_f_tlh", "0");
		}
		else {
			// if we have a session start, last event will have been set, too
			sdkKeys.put("WT.vt_f_tlh", String.valueOf(lastEvent));
			// Example with a timeout of 1800000: a last event at 1000 and this event at 1801000
			// differ by exactly 1800000, so a new session starts at 1801000.
			if (currentEvent - lastEvent >= sessionTimeoutMillis ||
				currentEvent - sessionStart >= maxSessionMillis) {
				
				setSessionStart(currentEvent);
				sdkKeys.put("WT.vt_f_s", "1");
			}
			// A day change is judged in the configured time zone, so the same two instants can
			// fall on one day or two depending on the offset.
			Calendar cal = Calendar.getInstance(tz);
			cal.setTimeInMillis(lastEvent);
			int lastDay = cal.get(Calendar.DAY_OF_YEAR);
			int lastYear = cal.get(Calendar.YEAR);
			cal.setTimeInMillis(currentEvent);
			int thisDay =cal.get(Calendar.DAY_OF_YEAR);
			int thisYear = cal.get(Calendar.YEAR);
			
			if (lastDay != thisDay || lastYear != thisYear) {
				sdkKeys.put("WT.vt_f_d", "1");
			}
		}
		// Updated only after the comparisons above, because they need the previous event time.
		setLastEvent(currentEvent);
		sdkKeys.put("WT.vtvs", String.valueOf(sessionStart));
		sdkKeys.put("WT.vt_sid", visitorId + "." + String.valueOf(sessionStart));
		sdkKeys.put("WT.co_f", visitorId);
		sdkKeys.put("WT.vtid", visitorId);
		
	}

	private void loadFromStore() {
		// Both timestamps must be present; otherwise both reset to zero and the next event is
		// treated as a first visit.
		if (store.contains(sessionStartKey) && store.contains(lastEventKey)) {			
			sessionStart = Long.valueOf(store.get(sessionStartKey));
			lastEvent = Long.valueOf(store.get(lastEventKey));
		}
		else {
			sessionStart = 0;
			lastEvent = 0;
		}
		
		if (store.contains(visitorIdKey)) {
			visitorId = store.get(visitorIdKey);
		}
		else {
			setVisitorId(UUID.randomUUID().toString());
		}
	}

	protected void setSessionStart(long sessionStart) {
		this.sessionStart = sessionStart;
		store.set(sessionStartKey, String.valueOf(sessionStart));
	}
	protected void setLastEvent(long lastEvent) {
		this.lastEvent = lastEvent;
		store.set(lastEventKey, String.valueOf(lastEvent));

	}
	protected void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
		store.set(visitorIdKey, visitorId);
	}
	
	private TimeZone getTzFromOffset(String tzOffset) {
		// Builds a GMT-based id: "5" gives "GMT+5" and "-3" gives "GMT-3".
		return TimeZone.getTimeZone("GMT" + (tzOffset.startsWith("-") ? "" : "+") + tzOffset);
	}

	protected void reset() {
		// Clearing the store makes loadFromStore create a new random visitor id and zero both
		// session times.
		store.delete();
		loadFromStore();
	}

	protected String getVisitorId() {
		return visitorId;
	}

	protected long getSessionStart() {
		return sessionStart;
	}

	protected long getLastEvent() {
		return lastEvent;
	}

}
