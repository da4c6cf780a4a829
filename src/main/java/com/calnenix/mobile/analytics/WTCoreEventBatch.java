package com.calnenix.mobile.analytics;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events by id, in the order added, and the request bodies of each DC API version:
 * v1 a form body (name=value&..., one line per event), v2 {"events":[{...}]}, v3 one object per
 * event host ({"eventHost": host, "events": [...]}, grouped by each event's "eventHost"
 * parameter; events without one make an object without eventHost).
 */
class WTCoreEventBatch {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * The LinkedHashMap keeps insertion order, which extractBatch and every payload rely on.
     * Adding an id again replaces its event but keeps its place.
     */
    private final LinkedHashMap<Long, WTCoreKeyValuePairs> events = new LinkedHashMap<Long, WTCoreKeyValuePairs>();

    protected void addEvent(long eventId, WTCoreKeyValuePairs event) {
        events.put(eventId, event);
    }

    protected int size() {
        return events.size();
    }

    /** Takes out the first (at most) max events into a batch of their own. */
    protected WTCoreEventBatch extractBatch(int max) {
        WTCoreEventBatch batch = new WTCoreEventBatch();
        Iterator<Map.Entry<Long, WTCoreKeyValuePairs>> it = events.entrySet().iterator();
        // Each event is removed from this batch as it is copied. A max of 0 or less gives an empty
        // batch.
        while (it.hasNext() && batch.size() < max) {
            Map.Entry<Long, WTCoreKeyValuePairs> entry = it.next();
            batch.addEvent(entry.getKey(), entry.getValue());
            it.remove();
        }
        return batch;
    }

    protected List<Long> getEventIds() {
        return new ArrayList<Long>(events.keySet());
    }

    protected byte[] getPayloadV1() {
        StringBuilder body = new StringBuilder();
        for (WTCoreKeyValuePairs event : events.values()) {
            // Events are separated by newlines, with none after the last one.
            if (body.length() > 0) {
                body.append('\n');
            }
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, Object> pair : event.entrySet()) {
                if (line.length() > 0) {
                    line.append('&');
                }
                // Names and values are percent-encoded. A null value is sent as the text "null".
                line.append(Uri.encode(pair.getKey())).append('=').append(Uri.encode(String.valueOf(pair.getValue())));
            }
            body.append(line);
        }
        return body.toString().getBytes(UTF8);
    }

    protected byte[] getPayloadV2() {
        try {
            return new JSONObject().put("events", toJson(events.values())).toString().getBytes(UTF8);
        } catch (JSONException e) {
            // A JSON failure is reported as bad data, so these events are dropped rather than kept
            // for another try.
            throw new WTCoreEventSendDataException(e.getMessage());
        }
    }

    protected List<JSONObject> getPayloadV3() throws JSONException {
        Map<String, List<WTCoreKeyValuePairs>> byHost = new LinkedHashMap<String, List<WTCoreKeyValuePairs>>();
        for (WTCoreKeyValuePairs event : events.values()) {
            // The host is turned into text. The eventHost parameter also stays inside each event's
            // own object.
            String host = event.containsKey("eventHost") ? String.valueOf(event.get("eventHost")) : null;
            // Hosts keep the order of their first event. Null is a key of its own here, for the
            // events without a host.
            if (!byHost.containsKey(host)) {
                byHost.put(host, new ArrayList<WTCoreKeyValuePairs>());
            }
            byHost.get(host).add(event);
        }
        List<JSONObject> platforms = new ArrayList<JSONObject>();
        for (Map.Entry<String, List<WTCoreKeyValuePairs>> entry : byHost.entrySet()) {
            JSONObject platform = new JSONObject().put("events", toJson(entry.getValue()));
            if (entry.getKey() != null) {
                platform.put("eventHost", entry.getKey());
            }
            platforms.add(platform);
        }
        return platforms;
    }

    private static JSONArray toJson(Iterable<WTCoreKeyValuePairs> list) {
        JSONArray array = new JSONArray();
        for (WTCoreKeyValuePairs event : list) {
            array.put(new JSONObject(event));
        }
        return array;
    }
}
