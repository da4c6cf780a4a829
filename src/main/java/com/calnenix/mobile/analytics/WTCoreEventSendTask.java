package com.calnenix.mobile.analytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends all (or some) events from the store*/
class WTCoreEventSendTask extends WTTask<Void> {

    private final boolean sendAll;
    private final WTCoreEventSender eventSender;
    private final WTCoreEventStore store;
    private final WTCoreSendHealthStatus sendHealth;
    private final WTConfig config;
    private final WTDataCollector wtdc;

    /**
     * Create an instance of the event send task.
     * @param sendAll
     * @param wtdc
     * @param eventSender
     */
    protected WTCoreEventSendTask(boolean sendAll, WTDataCollector wtdc, WTCoreEventSender eventSender) {
        super();

        this.wtdc = wtdc;
        this.sendAll = sendAll;
        this.eventSender = eventSender;
        store = eventSender.getEventStore();
        sendHealth = eventSender.getSendHealth();
        config = wtdc.getConfig();
    }

    @Override
    public Void runTask() {
        if(eventSender.isPaused())
            return null;

        // Check to see that there are still events that need to be sent and that we are not in a low battery situation
        if (store.getEventCount() > 0 && sendHealth.isOk()) {
            sendEvents();
        } else {
            WTCoreLog.i("Skipping send window due to no events, low battery, or no network connection");
        }

        return null;
    }

    /**
     * Send all or some of the events in the Store depending on sendAll value set at instantiation
     */
    private void sendEvents() {
        int dcApiVersion = config.getDcApiVersion();
        // Without sendAll only one EVENTS_PER_SEND batch is sent in this run, e.g. 50 of 200
        // stored events.
        int eventsLeft = sendAll ? store.getEventCount() : (Integer)WTCoreConfigSetting.EVENTS_PER_SEND.getParsedValue();

        int eventsPerSend = (Integer)WTCoreConfigSetting.EVENTS_PER_SEND.getParsedValue();

        // With v1 a store batch of 50 becomes 50 separate requests.
        int maxEventsPerRequest = dcApiVersion == 1 ?
                //Api v1 can only send one event at a time
                1 :
                //Later Api versions allow multiple events per request
                (Integer)WTCoreConfigSetting.MAX_EVENTS_PER_REQUEST.getParsedValue();


        // The loop ends when the count is used up or the store returns nothing, so events added
        // during the send don't keep it running.
        while(eventsLeft > 0) {
            //Ensure we don't send more than the user asked to be sent per send event
            WTCoreEventBatch events = store.getEvents(Math.min(eventsLeft, eventsPerSend));

            //If no events to send, break out (nothing left to send).
            if(events.size() == 0)
                break;

            // Iterate through the events sending the max number of events per request
            while(events.size() > 0) {
                //Pull the max number of events that can be sent or how ever any are left
                WTCoreEventBatch eventBatch = events.extractBatch(maxEventsPerRequest);

                try {
                    switch (dcApiVersion) {
                        case 1:
                            // The last-event flag is true only for the final batch of this run;
                            // every other post is told to keep the connection alive.
                            sendV1(eventBatch, eventsLeft - eventBatch.size() == 0);
                            break;
                        case 2:
                            sendV2(eventBatch, eventsLeft - eventBatch.size() == 0);
                            break;
                        case 3:
                            sendV3(eventBatch, eventsLeft - eventBatch.size() == 0);
                            break;
                        default:
                            throw new RuntimeException("Unsupported DC API version: " + dcApiVersion);
                    }

                    //Clean up store by removing the events that were just sent
                    store.removeEventBatch(eventBatch);
                    // Events are removed only after the send call returns without throwing.
                    eventsLeft -= eventBatch.size();
                }
                catch (WTCoreEventSendDataException e) {
                    //No recovery. Clean up store by removing the events that were just sent
                    store.removeEventBatch(eventBatch);
                    // Data errors drop the batch so one bad event can't block the queue forever.
                    eventsLeft -= eventBatch.size();

                    WTCoreLog.e("Bad event data found. This event will be dropped but will continue for the next event", e);
                }
                catch (WTCoreEventSendException e) {
                    //Bail out and leave the events in the store.
                    WTCoreLog.e("Unknown exception while sending events. Bailing out", e);
                    // Returning here leaves the unsent batch and the rest of the fetched events in
                    // the store for a later run.
                    return;
                }
                catch(Exception e) {
                    WTCoreLog.e("Unknown exception while sending event data. Bailing out", e);
                    return;
                }
            }
        }

        return;
    }

    private void sendV1(WTCoreEventBatch event, boolean isLastEvent) {
        //Get the V1 http request payload
        byte[] data = event.getPayloadV1();

        //Get the DC URL
        URL url = config.getCollectionUrl();

        //Send it off.
        wtdc.getHttpClient().post(url, data, "application/x-www-form-urlencoded", !isLastEvent);

        //Check the multi-url setting
        String[] multiUrlSetting = (String[])WTCoreConfigSetting.COLLECTION_URL_MULTI.getParsedValue();

        //Send to the multi urls unless the setting is "kong"
        if (!(multiUrlSetting[0].equals("kong"))) {
            //Get the array of URLs
            URL[] urls = config.getCollectionMultiUrls();

            //Send it off to each DC url in list (may be none)
            if (urls != null) {
                // Each extra URL gets the same payload, so one event is posted once per URL.
                for (int i = 0; i < urls.length; i++) {
                    wtdc.getHttpClient().post(urls[i], data, "application/x-www-form-urlencoded", !isLastEvent);
                }
            }
        }
    }

    private void sendV2(WTCoreEventBatch events, boolean isLastEvent) {
        //Get the V2 http request payload
        byte[] data = events.getPayloadV2();

        //Get the DC URL
        URL url = config.getCollectionUrl();

        //Send it off to collection url
        wtdc.getHttpClient().post(url, data, "application/json", !isLastEvent);
    }

    private void sendV3(WTCoreEventBatch events, boolean isLastEvent) throws MalformedURLException, JSONException {
        WTCoreLog.d("Sending event via Api 3" + events.getEventIds());

        List<JSONObject> eventsPerPlatform = events.getPayloadV3();
        URL baseUrl = config.getCollectionUrl();

        for (JSONObject platform: eventsPerPlatform) {

            // Each platform object becomes its own request, so one batch may produce several
            // posts.
            byte[] data = platform.toString().getBytes(Charset.forName("UTF-8"));

            if(platform.has("eventHost")) {
                // The base URL is used as written and must end with a slash, e.g. a base ending in
                // "/" plus host "abc" gives ".../track/abc".
                String platformString = String.format("%strack/%s", baseUrl, platform.get("eventHost"));
                URL url = new URL(platformString);
                wtdc.getHttpClient().post(url, data, "application/json", !isLastEvent);
            } else {
                // Platforms without an eventHost are logged and skipped, yet the batch is still
                // removed from the store afterwards.
                WTCoreLog.d(String.format("API 3 isn\u2019t supported for the event: %s", platform));
            }
        }
    }

    @Override
    protected boolean canBeDisabled() {
        return true;
    }
}
