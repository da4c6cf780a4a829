package com.calnenix.mobile.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This API takes data to be collected through automatic or manual data collection and sends
 * that data via http POST call to a server for processing. When that data is received by the server,
 * it can then be parsed out into reports.<br><br>
 * To access, use {@link #getInstance()}
 * <p>
 * Some of the most common methods:
 * <ul>
 * <li> {@link #setApplication(android.app.Application)} - sets up automatic data collection if using Android SDK version 14 or higher
 * <li> {@link #onScreenView(String, String, String, java.util.Map, String)} - collects screen view event data
 * <li> {@link #onButtonClick(String, String, String, java.util.Map)} - collects button click event data
 * <li> {@link #transmitEvents()} - causes collected events to be sent immediately
 * <li> {@link #getInstance()} - returns the singleton instance
 * </ul>
 */
public class WTDataCollector
{
    /**
     * Submits to the single-thread queue, so tasks run one at a time in the order they were
     * submitted. After shutdown() nothing is queued and null is returned, so callers that use the
     * Future must allow for null.
     */
    private Future<?> runTaskAsyncInQueue(WTTask task)
    {
        if (!taskQueue.isShutdown())
        {
            // The raw Callable cast lets any WTTask go onto the queue; the Future's value is
            // whatever that task's call returns.
            return taskQueue.submit((Callable) task);
        }
        else
        {
            return null;
        }
    }

    /**
     * Runs its work synchronously on the caller's thread and only logs a failure, so the
     * constructor still finishes when loading fails.
     */
    private void runTaskSync(WTTask task)
    {
        try
        {
            task.run();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Private constructor due to single instance access.
     *
     * Loads the configuration, then queues the initialization tasks.
     */
    private WTDataCollector()
    {
        // Initialize and then migration are queued ahead of any event the app records, so every
        // event task runs after both.
        runTaskSync(new WTCoreTaskLoadConfig(this));

        //serially run the following tasks on a queued executor.
        runTaskAsyncInQueue(new WTCoreTaskInitialize(this));
        // The referrer check gets its own thread and has no ordering against the queued tasks.
        runTaskAsyncInQueue(new WTCoreTaskMigration(this));

        //the referrer check runs in parallel on its own thread.
        new Thread(new WTTaskReferrerCheck(this)).start();
    }

    /**
     * Protect this constructor
     */
    protected WTDataCollector(String str)
    {
        // leave me empty
    }

    /**
     * Class instance objects.
     */
    private static Context _context;
    private static WTCoreActivityLifecycleCallbacks _activityLifecycleCallbacks;
    /**
     * Single-threaded, so queued tasks never overlap. Once shut down it cannot restart, which
     * makes isSuspended() permanent.
     */
    private final ExecutorService taskQueue = Executors.newSingleThreadExecutor();

    /**
     * protected class level modifiable object instances.
     */
    private WTConfig config;
    private WTCoreSession session;
    private WTCoreEventStore eventStore;
    private WTCoreEventSender eventSender;
    private WTCoreRcsMonitor rcsMonitor;
    private WTCoreHttpClient httpClient;


    /**
     * Builds the collector's components directly from the given context.
     * @param context
     */
    protected WTDataCollector(Context context)
    {
        _context = context;
        // The configuration must exist before the session and event store, since both take it.
        config = new WTConfig(context);

        WTCoreClientInfo.initialize(context);
        session = new WTCoreSession(context, config);
        eventStore = new WTCoreEventStore(context, config);
        WTCoreSendHealthStatus wtCoreSendHealthStatus = new WTCoreSendHealthStatus(context);
        httpClient = new WTCoreHttpClient();
        // The sender receives this collector, so it can reach the http client set on the line
        // above.
        eventSender = new WTCoreEventSender(this, wtCoreSendHealthStatus);
    }


    /**
     * Use by tasks to get the context for this class.
     */
    protected Context getContext()
    {
        return _context;
    }

    /**
     * This is used with Android API version 14 and up.
     * Use by tasks to initialize any API specific tasks.
     * @return the ActivityLifecycleCallbacks instance
     */
    protected synchronized static Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks()
    {
        if (Build.VERSION.SDK_INT >= 14)
        {
            if (_activityLifecycleCallbacks == null)
            {
                _activityLifecycleCallbacks = new WTCoreActivityLifecycleCallbacks();
            }
            return _activityLifecycleCallbacks;
        }
        else
        {
            return null;
        }
    }

    /**
     * Use by tasks to set the configuration
     */
    protected void setConfig(WTConfig config)
    {
        this.config = config;
    }

    /**
     * Use by tasks to get the configuration.
     *
     * @return the configuration object
     */
    protected WTConfig getConfig()
    {
        return config;
    }

    /**
     * Use by tasks to set the session object.
     *
     * @param session
     */
    protected void setSession(WTCoreSession session)
    {
        this.session = session;
    }

    /**
     * Use by tasks to get the session object.
     *
     * @return the session object
     */
    protected WTCoreSession getSession()
    {
        return session;
    }

    /**
     * Use by tasks to set the event store.
     * @param eventStore
     */
    protected void setEventStore(WTCoreEventStore eventStore)
    {
        this.eventStore = eventStore;
    }

    /**
     * Use by tasks to get the event store.
     *
     * @return the event store object
     */
    protected WTCoreEventStore getEventStore()
    {
        return eventStore;
    }

    /**
     * Use by tasks to set the event sender.
     * @param eventSender
     */
    protected void setEventSender(WTCoreEventSender eventSender)
    {
        this.eventSender = eventSender;
    }

    /**
     * Use by task to get the event sender
     * @return the event sender object
     */
    protected WTCoreEventSender getEventSender()
    {
        return eventSender;
    }

    /**
     * Use by tasks to set the rcs monitor.
     * @param rcsMonitor
     */
    protected void setRcsMonitor(WTCoreRcsMonitor rcsMonitor)
    {
        this.rcsMonitor = rcsMonitor;
    }

    /**
     * Use by tasks to get the RCS monitor.
     *
     * @return the RCS monitor object
     */
    protected WTCoreRcsMonitor getRcsMonitor()
    {
        return rcsMonitor;
    }

    /**
     * Shuts down the task queue.
     */
    protected void shutdown()
    {
        taskQueue.shutdownNow();
    }


    //----------------------------------------------------------------------------------
    // SingletonHolder
    //----------------------------------------------------------------------------------
    /**
     * Sets the application context and registers the activity lifecycle callbacks
     * on Android API version 14 and up.
     */
    synchronized public static void setApplication(Application application)
    {
        if (_context == null)
        {
            _context = application.getApplicationContext();
        }
        if (android.os.Build.VERSION.SDK_INT >= 14)
        {
            // The callbacks field becomes non-null on the first registration, so calling this
            // again does not register a second time.
            if (_activityLifecycleCallbacks == null)
            {
                application.registerActivityLifecycleCallbacks(getActivityLifecycleCallbacks());
            }
        }
    }

    /**
     * Holds the singleton instance of the object.
     */
    private static class SingletonHolder
    {
        /**
         * Class single instance.
         */
        private static final WTDataCollector INSTANCE = new WTDataCollector();
    }

    /**
     * Returns the singleton; null until a context has been set.
     *
     * @return singleton object
     */
    public static WTDataCollector getInstance()
    {
        // Returns null until setApplication() or the context constructor has supplied a context.
        // Before that, the holder is not touched and the constructor does not run.
        if (_context == null)
        {
            return null;
        }

        return SingletonHolder.INSTANCE;
    }

    //----------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------

    /**
     * Get Event Store size
     *
     * @return int If there is no event store, return -1
     */
    public int getEventStoreSize()
    {
        if (eventStore != null)
        {
            return eventStore.getEventCount();
        }
        else
        {
            return -1;
        }
    }

    /**
     *  Sets the WTCoreHttpClient for the SDK client the use to send the http call.
     *
     *  @param client - A WTCoreHttpClient for the SDK client to use.
     *
     */
    protected void setHttpClient(WTCoreHttpClient client)
    {
        httpClient = client;
    }

    /**
     * Used internally to get SDK client's http client for connecting to the server.
     *
     * @return WTCoreHttpClient
     */
    protected WTCoreHttpClient getHttpClient()
    {
        return httpClient;
    }

    //----------------------------------------------------------------------------------
    // Manual Data Collection
    //----------------------------------------------------------------------------------

    /**
     * onButtonClick event is used to capture and send information about a click event
     * triggered on a button.
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <br> Optional property names <br> custom parameters without a "wt." prefix
     * <br> Prefixed by wt. <br>
     * <ul>
     * <li> wt.ck1 Customer defined information i.e. user name. Parameter name page information
     * <li> wt.ck2 Customer defined information i.e. email address, order number, etc.
     * <li> wt.co_c Number of cells used for multi-dimensional testing
     * <li> wt.oi Element ID. Stored in “Page Detail”.
     * <li> wt.oih Customer defined key. Stored in “Page Detail” report.
     * <li> wt.oit Customer defined tag. The label of the associated tag. Stored in “Page Detail” report
     * <li> wt.st Saves click events as “API” table for the value return
     * </ul>
     *
     * @param tag value for wt.oi
     * @param affiliation value for dcsuri
     * @param sectionID value for wt.ti
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onButtonClick(String tag, String affiliation, String sectionID, Map<String, String> customProperties)
    {
        // The event is built on the caller's thread and processed later on the queue. The same map
        // is returned right away.
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildButtonClick(tag, affiliation, sectionID, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onCustomEvent event is used to capture and send information about an event.
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <br> Optional Properties <br> custom parameters without a "wt." prefix. <br><br>
     * Prefixed by wt. <br>
     * <ul>
     * <li> wt.ck1 Customer defined information i.e. user name. Parameter name page information
     * <li> wt.ck2 Customer defined information i.e. email address, order number, etc.
     * <li> wt.st Saves click events as “API” table for the value return
     * <li> wt.co_c Number of cells used for multi-dimensional testing
     * </ul>
     *
     * @param tag value for wt.oi
     * @param affiliation value for dcsuri
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onCustomEvent(String tag, String affiliation, Map<String, ?> customProperties)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildCustomEvent(tag, affiliation, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onApplicationStart event is used to capture and send information about the start of an
     * application instance.
     *
     * @param message the value to pass for wt.app_status parameter. Parameter name status
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onApplicationStart(String message, Map<String, String> customProperties)
    {
        // Defaults to not forcing a send.
        return onApplicationStart(message, customProperties, false);
    }

    /**
     * onApplicationStart event is used to capture and send information about the start of an
     * application instance.
     *
     * @param message the value to pass for wt.app_status parameter. Parameter name status
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param forceSend true will cause the event data to send immediately at the end of this task
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onApplicationStart(String message, Map<String, String> customProperties, boolean forceSend)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildApplicationStart(message, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this, forceSend));
        return kvp;
    }

    /**
     * onApplicationError event is used to capture and send information about an application crash
     * and other error details.
     *
     * @param message the value to pass for wt.app_status parameter. Parameter name status
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onApplicationError(String message, Map<String, String> customProperties)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildApplicationError(message, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onApplicationTerminate event is used to capture and send information about
     * the termination of the application.
     *
     * @param message  the value to pass for wt.app_status parameter. Parameter name status
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onApplicationTerminate(String message, Map<String, String> customProperties)
    {
        return onApplicationTerminate(message, customProperties, false);
    }

    /**
     * onApplicationTerminate event is used to capture and send information about
     * the termination of the application.
     *
     * @param message  the value to pass for wt.app_status parameter. Parameter name status
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param forceSend true will cause the event data to send immediately at the end of this task
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onApplicationTerminate(String message, Map<String, String> customProperties, boolean forceSend)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildApplicationTerminate(message, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this, forceSend));
        return kvp;
    }

    /**
     * onActivityStart event is used to capture the invocation of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onActivityStart(String name, Map<String, String> customProperties)
    {
        return onActivityStart(name, customProperties, false);
    }

    /**
     * onActivityStart event is used to capture the invocation of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param forceSend true will cause the event data to send immediately at the end of this task
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    protected Map<String, Object> onActivityStart(String name, Map<String, String> customProperties, boolean forceSend)
    {
        //track this sate change
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildActivityStart(name, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this, forceSend));

        //also, add screen view if property is enabled.
        if ((Boolean) WTCoreConfigSetting.SEND_SCREEN_VIEW_WITH_ACTIVITY_VIEW_ENABLED.getParsedValue())
        {
            // hard code "screen View" and "triggered by automatic event"
            StringBuilder url_id = new StringBuilder("/screen/view/");
            // For example, the name "Main" gives "/screen/view/Main". An empty or null name leaves
            // "/screen/view/".
            if (!WTCoreUtils.isEmpty(name))
            {
                url_id.append(name);
            }
            // Goes through onScreenView, so it is queued without forceSend.
            onScreenView(url_id.toString(), name, "screen View", customProperties, "triggered by automatic event");
        }

        return kvp;
    }

    /**
     * onActivityResume event is used to capture the resume of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onActivityResume(String name, Map<String, String> customProperties)
    {
        return onActivityResume(name, customProperties, false);
    }

    /**
     * onActivityResume event is used to capture the resume of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param forceSend true will cause the event data to send immediately at the end of this task
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    protected Map<String, Object> onActivityResume(String name, Map<String, String> customProperties, boolean forceSend)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildActivityResume(name, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this, forceSend));

        return kvp;
    }

    /**
     * onActivityPause event is used to capture the pause of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onActivityPause(String name, Map<String, String> customProperties)
    {
        return onActivityPause(name, customProperties, false);
    }

    /**
     * onActivityPause event is used to capture the pause of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param forceSend true will cause the event data to send immediately at the end of this task
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    protected Map<String, Object> onActivityPause(String name, Map<String, String> customProperties, boolean forceSend)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildActivityPause(name, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this, forceSend));

        return kvp;
    }

    /**
     * onActivityEnd event is used to capture the end of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onActivityEnd(String name, Map<String, String> customProperties)
    {
        return onActivityEnd(name, customProperties, false);
    }

    /**
     * onActivityEnd event is used to capture the end of an activity in Android.
     *
     * @param name   the name or label of the activity executed.
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param forceSend true will cause the event data to send immediately at the end of this task
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    protected  Map<String, Object> onActivityEnd(String name, Map<String, String> customProperties, boolean forceSend)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildActivityEnd(name, customProperties);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this, forceSend));

        return kvp;
    }

    /**
     * onAdClickEvent event is used to capture and send information about products such
     * as clothing, food, books, travel, etc. that are advertised.
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <br> Optional property <br>
     * <ul>
     * <li> destinationURL wt.ad_destinationurl - URL the advertisement is linked to. Parameter name dcsuri
     * <li> ID wt.ad_id - Advertisement ID. Parameter name ti
     * <li> sponsored by wt.ad_sponsor - Brand marketing.
     * <li> title wt.ad_title - Advertisement title. Parameter name tabs
     * <li> networkclicks - networkclicks - Ad Click (Total)
     * <li> weclicks - weclicks - Ad Clicks (from Analytics pages)
     * </ul>
     *
     * @param tag value for wt.oi
     * @param advID the value to pass for id. Description:Advertisement ID.
     * @param sectionID the value to pass for sectionID
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param advName the advertisement name
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onAdClickEvent(String tag, String advID, String sectionID,
                                              Map<String, String> customProperties, String advName)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildAdClickEvent(tag, advID, sectionID, customProperties, advName);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onAdImpressionEvent event is used to capture and send information about an advertisement that is
     * presented to the user.
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <i>No specific wt tags</i>
     *
     * @param tag value for wt.oi
     * @param destinationURL value for eUrl. Description: Advertisement destination URL.
     * @param dcsURi the value to pass for cdsuri
     * @param topOrLeftValue Description: CSS position from top or left
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onAdImpressionEvent(String tag, String destinationURL, String dcsURi,
                                                   Map<String, String> customProperties, String []topOrLeftValue)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildAdImpressionEvent(tag, destinationURL, dcsURi, customProperties, topOrLeftValue);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onConversionEvent event is used to capture and send custom information that allows to
     * track the conversion events
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <br><i> No specific wt tags </i> <br> Custom conversion properties: <p>
     * <br> Optional Properties <br> custom parameters without a "wt." prefix <br><br>
     * Prefixed by wt. <br>
     * <ul>
     * <li> wt.ck1 Customer defined information i.e. user name. Parameter name page information
     * <li> wt.ck2 Customer defined information i.e. email address, order number, etc.
     * <li> wt.st Saves click events as “API” table for the value return
     * </ul>
     *
     * @param dCSUri the value to pass for cdsuri. Description: Source/campaign URL
     * @param wtEvent the value to pass for wt_event. Description Event name
     * @param wtEventID the value to pass for wt_event_id. Description Conversion ID
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param wtConversionCategory the value to pass for wt_conversion_category. Description Conversion category
     * @param wtConversionSubcategory the value to pass for wt_conversion_subcategory. Description Conversion description
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onConversionEvent(String dCSUri, String wtEvent, String wtEventID,
                                                 Map<String, String> customProperties, String wtConversionCategory,
                                                 String wtConversionSubcategory)
    {

        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildConversionEvent(dCSUri, wtEvent, wtEventID, customProperties, wtConversionCategory, wtConversionSubcategory);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onMediaEvent event is used to capture and send information about media elements on the page
     * such as movies, music, etc.
     * <p><br>
     * <u> Mobile Reporting </u>
     * <br><i> No specific wt tags </i> <br>
     * <ul>
     * <li> Video Asset Duration dcs_video_asset_duration wt.ti field.
     * <li> Video Asset Name dcs_video_asset_name wt.mt_action
     * <li> Video Asset Frame Rate dcs_video_asset_frame_rate wt.mt_acn field
     * <li> Video Download Bitrate dcs_video_download_bitrate wt.dl field
     * </ul>
     *
     * @param tag value for wt.ti to pass in
     * @param dCSUri  the value to pass for cdsuri. Description dsuri Description: Source/campaign URL
     * @param wtEvent the value to pass for wt_event. Description Event name
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param wtConversionProperty Conversion description (CG3)
     * @param transactionID the value to pass for wt.transactionID
     * @param wtConversionCategory the value to pass for wt_conversion_category. Description Conversion category
     * @param wtConversionSubcategory  the value to pass for wt_conversion_subcategory. Description Conversion description
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onMediaEvent(String tag, String dCSUri, String wtEvent,
                                            Map<String, String> customProperties, String wtConversionProperty,
                                            String transactionID, String wtConversionCategory, String wtConversionSubcategory)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildMediaEvent(tag, dCSUri, wtEvent, customProperties, wtConversionProperty, transactionID, wtConversionCategory, wtConversionSubcategory);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onProductView event is used to capture and send information about a product or product category viewed.
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <br><i> No specific wt tags </i><p>
     * <i>Required Properties</i>
     * <ul>
     * <li> Product Name/Category pi  Category/product page
     * <li> Product SKU pi_SKU  Add homepage for SKU promotion
     * <li> Product Price pi_Price  SKU Details
     * </ul>
     *
     * @param tag value for wt.ti to pass in
     * @param dCSUri the value to pass for cdsuri. Description dsuri Description: Source/campaign URL
     * @param wtProduct  the value to pass for wt_product. Description Product category or name
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param wtProductPrice the value to pass for wt_product_price. Description Price
     * @param wtProductCurrency the value to pass for wt_product_currency. Description Currency code
     * @param wtProductSKU  the value to pass for wt_product_sku. Description Product ID
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onProductView(String tag, String dCSUri, String wtProduct,
                                             Map<String, String> customProperties, String wtProductPrice, String wtProductCurrency,
                                             String wtProductSKU)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildProductView(tag, dCSUri, wtProduct, customProperties, wtProductPrice, wtProductCurrency, wtProductSKU);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onScreenView event is used to capture and send information about a screen view event
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <br> Optional property names <br> none without a "wt." prefix <p><br>
     * Prefixed by wt. <br>
     * <ul>
     * <li> wt.ck1 Customer defined information i.e. user name. Parameter name page information
     * <li> wt.ck2 Customer defined information i.e. email address, order number, etc.
     * <li> wt.co_c Number of cells used for multi-dimensional testing
     * <li> wt.sn Service contact id
     * <li> wt.es Table in multi-dimensional testing
     * <li> dcsuri Source/campaign URL
     * <li> wt.ti Customer defined information i.e. page name (title) of pages on mobile website
     * </ul>
     *
     * @param screenTitle the value to pass for dcsURI. Source/Page title (CG3)
     * @param pageInfo1 The first custom page identifier for the page
     * @param pageInfo2 The second custom page identifier for the page
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param campaignURL  the value to pass for dcsuri. Source/campaign URL
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onScreenView(String screenTitle, String pageInfo1, String pageInfo2,
                                            Map<String, String> customProperties, String campaignURL)
    {
        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildScreenView(screenTitle, pageInfo1, pageInfo2, customProperties, campaignURL);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * onSearchEvent event is used to capture and send information about a search event searches
     * an attribute on the data collected on the site.
     * <p><br>
     * <u> Mobile Reporting properties </u>
     * <br><i> No specific wt tags </i><p>
     * <i>Optional Properties</i>
     * <ul>
     * <li> Search Region  wt.search_region  Search region
     * <li> Products found  pi_Products_Found  Search Results
     * </ul>
     *
     * @param wtEvent the value to pass for wt_event. Description Event name
     * @param wtSearchKeywords  the value to pass for wt_search_keywords. Description Search text
     * @param wtSearchResults  the value to pass for wt_search_results. Search results
     * @param customProperties a map with key-value pairs that are set to arbitrary fields in the request
     * @param dCSUri the value to pass for cdsuri. Description dsuri Description: Source/campaign URL
     * @param wtSearchCategory the value to pass for wt_search_category. Description Search category
     *
     * @return Key Value Pairs - this is a map representation of the name value pairs being to be collected
     *         that are based on the parameter inputs.
     */
    public Map<String, Object> onSearchEvent(String wtEvent, String wtSearchKeywords, String wtSearchResults,
                                             Map<String, String> customProperties, String dCSUri, String wtSearchCategory)
    {

        WTCoreKeyValuePairs kvp = WTCoreEventBuilder.buildSearchEvent(wtEvent, wtSearchKeywords, wtSearchResults, customProperties, dCSUri, wtSearchCategory);
        runTaskAsyncInQueue(new WTCoreTaskProcessEvent(kvp, this));
        return kvp;
    }

    /**
     * Queues the send behind every event submitted so far, so those events are already in the
     * store when it runs. The false flag is the only difference from transmitAllEvents.
     */
    public void transmitEvents()
    {
        runTaskAsyncInQueue(new WTCoreTaskInitiateEventSend(this, false));
    }

    public void transmitAllEvents()
    {
        runTaskAsyncInQueue(new WTCoreTaskInitiateEventSend(this, true));
    }

    /**
     * Queued like the other tasks, so events submitted before this call are processed first.
     */
    public void pauseEventTransmission()
    {
        runTaskAsyncInQueue(new WTCoreTaskToggleTransmission(this, false));
    }

    public void resumeEventTransmission()
    {
        runTaskAsyncInQueue(new WTCoreTaskToggleTransmission(this,true));
    }

    /**
     * Returns the value set in the configuration assigned to the key. This call will block
     * until the value is found.
     *
     * @param key config key
     * @return the assigned config value.
     */
    public String getConfigValue(String key)
    {
        try
        {
            WTTaskGetConfigValue task = new WTTaskGetConfigValue(this, key);
            return task.runTask();
        }
        catch (Exception e)
        {
            WTCoreLog.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the value set in the configuration assigned to the key. This call is asynchronous
     * and immediately returns a task future. To access the value, use the Future.get call. Note
     * the the future get call will block until the value is returned, but without warning.
     *
     * @param key config key
     * @return the assigned value as a future - use Future.get method to access config value
     */
    public Future<?> getConfigValueAsync(String key)
    {
        // Null once the queue is shut down.
        return runTaskAsyncInQueue(new WTTaskGetConfigValue(this, key));
    }

    /**
     * Sets the value in the configuration for the key value. Value becomes persistent to the
     * application instance, loss of application context will loss of value. This allows for
     * values to be reset at various state changes within the application.
     * <p>
     *
     * @param key
     * @param value
     * @return if the key value pair is accepted based on its validation
     */
    protected boolean setConfigSetting(String key, String value)
    {
        return setConfigSetting(key, value, true);
    }

    /**
     * Sets the value in the configuration for the key value. When persisted, value becomes persistent
     * to the application instance, loss of application context will loss of value. This allows for
     * values to be reset at various state changes within the application.
     * <p>
     *
     * @param key
     * @param value
     * @param persist
     * @return if the key value pair is accepted based on its validation
     */
    public boolean setConfigSetting(String key, String value, boolean persist)
    {
        boolean isValid = false;

        WTCoreConfigSetting coreConfigSetting = WTCoreConfigSetting.getEnum(key);

        if (coreConfigSetting == null
                || coreConfigSetting.validate(value))
        {
            isValid = true;
        }

        // Queued whatever the validation result, so the return value reports validity only. It
        // does not decide whether the task runs.
        runTaskAsyncInQueue(new WTTaskSetConfigSetting(key, value, persist, this));

        return isValid;
    }

    //----------------------------------------------------------------------------------
    // Session Data Collection
    //----------------------------------------------------------------------------------

    /**
     * Sets RCS metadata manually.
     *
     * @param rcsKey RCS key
     * @param rcsValue RCS value
     */
    public void setRcsMetadata(String rcsKey, String rcsValue)
    {
        runTaskAsyncInQueue(new WTCoreTaskSetRcsMetadata(rcsKey, rcsValue, this));
    }

    /**
     * Check for the visitor testing parameters inside the Intent data and then set the session info object.
     *
     * @param activity
     */
    public void setSessionInfo(Activity activity)
    {
        Intent intent = activity.getIntent();
        Uri intentURI = intent.getData();
        if (intentURI != null)
        {
            WTCoreKeyValuePairs kvp = new WTCoreKeyValuePairs();

            // Build a KVP with all the query string args
            String queryString = intentURI.getQuery();
            kvp.addQueryString(queryString);

            // Verify the query string contains the correct parameters
            if (kvp.containsKey("wt_vtvs")
                    && kvp.containsKey("wt_vt_f_tlh")
                    && kvp.containsKey("wt_vtid"))
            {
                // Dispatch a task that will process these immediately
                runTaskAsyncInQueue(new WTTaskSetSessionInfo(this, kvp));
            }
        }
    }

    /**
     * The session is set from the same three keys the intent path checks. wt_vtvs gets
     * sessionStart and wt_vtid gets visitorId.
     */
    protected void  setSessionInfo(String visitorId, String sessionStart, String lastEvent)
    {
        WTCoreKeyValuePairs kvp = new WTCoreKeyValuePairs();
        kvp.put("wt_vtvs", sessionStart);
        kvp.put("wt_vt_f_tlh", lastEvent);
        kvp.put("wt_vtid", visitorId);
        runTaskAsyncInQueue(new WTTaskSetSessionInfo(this, kvp));
    }

    public Future<?> appendSessionParamsToUrlAsync(String url)
    {
        WTTaskAppendSessionInfoToUrl task = new WTTaskAppendSessionInfoToUrl(this, url);
        return runTaskAsyncInQueue(task);
    }

    /**
     * Blocks until the queued task finishes. Any failure, including a null Future after shutdown,
     * yields null.
     */
    public String appendSessionParamsToUrl(String url)
    {
        String updatedUrl = null;

        try
        {
            Future<?> future = appendSessionParamsToUrlAsync(url);
            updatedUrl = (String) future.get();
        }
        catch (Exception e)
        {
            // any failure leaves the url null
        }

        return updatedUrl;
    }

    /**
     * The URL passes through appendSessionParamsToUrl, so this call blocks until the queue reaches
     * the task. When that yields null (after shutdown or a failed task), the URL opens as given.
     */
    public void openUrl(Activity sourceActivity, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String updatedUrl = appendSessionParamsToUrl(url);
        intent.setData(Uri.parse(updatedUrl != null ? updatedUrl : url));
        sourceActivity.startActivity(intent);
    }

    /**
     * Enables JavaScript in the given web view and installs the WT web view client.
     */
    public void enableWtInWebView(WebView webView)
    {
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is built from the static context, so a context must already be set.
        webView.setWebViewClient(new WTWebViewClient(_context));
    }

    public void addTaskAsync(WTTask task)
    {
        runTaskAsyncInQueue(task);
    }

    /**
     * True once shutdown() has run. It never returns to false.
     */
    public boolean isSuspended()
    {
        return taskQueue.isShutdown();
    }

}
