package com.calnenix.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entry of the A/B-test ("Optimize") SDK, over the running collector: its store and the poller
 * of the Optimize server. enable() starts the poller and the activity callbacks that apply the
 * tests to the Optimize views; the app (the caller) enables it.
 */
public class WTOptimizeManager {
    private static WTOptimizeManager instance;
    /**
     * The flag is static, so enable takes effect once per process.
     */
    private static boolean enabled = false;

    private final WTDataCollector collector;
    private final WTOptStore store;
    private final WTOptAPIManager apiManager;
    /**
     * triggerEventForViewedOptimizeTests reads this map's values as maps of info maps with
     * projectID, testID, experimentID and projectTypeID.
     */
    private Map tcrInfoMap = new HashMap();

    private WTOptimizeManager(WTDataCollector collector) {
        this.collector = collector;
        store = new WTOptStore(collector.getContext());
        apiManager = new WTOptAPIManager(collector.getConfig());
    }

    /** The manager, made with its store on first use; null while the collector is not started. */
    public static synchronized WTOptimizeManager sharedManager() {
        // The manager is made only once the collector exists. Until then callers get null and must
        // check for it.
        if (instance == null && WTDataCollector.getInstance() != null) {
            instance = new WTOptimizeManager(WTDataCollector.getInstance());
        }
        return instance;
    }

    /** Starts polling the Optimize server and applying tests to the activities' views. */
    public static synchronized void enable() {
        WTOptimizeManager manager = sharedManager();
        // A second enable, or one before the collector starts, does nothing.
        if (enabled || manager == null) {
            return;
        }
        enabled = true;
        ((Application) getContext()).registerActivityLifecycleCallbacks(WTOptimizeActivityLifecycleCallbacks.getInstance());
        manager.apiManager.resume();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    protected static Context getContext() {
        return WTDataCollector.getInstance().getContext();
    }

    /** The click listener set on the view, read from the view's listener info. */
    protected static View.OnClickListener getOnClickListener(View view) {
        try {
            // View's private fields are read by reflection. Any failure, such as a missing field
            // or denied access, is logged and treated as no listener.
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            // A view that never had a listener set has no listener info.
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (Exception e) {
            WTCoreLog.e("No click listener of " + view, e);
            return null;
        }
    }

    protected WTOptStore getStore() {
        return store;
    }

    protected WTDataCollector getCollector() {
        return collector;
    }

    protected WTConfig getConfig() {
        return collector.getConfig();
    }

    protected synchronized Map getTcrInfoMap() {
        return tcrInfoMap;
    }

    protected synchronized void setTcrInfoMap(Map tcrInfoMap) {
        this.tcrInfoMap = tcrInfoMap;
    }

    /** "WTFactorIsReady": the factor tells its observers that it is ready. */
    protected void postNotification(String name, Object object) {
        // Only this notification name is handled, and all others are ignored.
        if ("WTFactorIsReady".equals(name) && object instanceof WTOptFactor) {
            ((WTOptFactor) object).notifyReady();
        }
    }

    /**
     * Records one event for each test whose factors were shown on the views collected since the
     * last call (the page-view info), then forgets them.
     */
    @SuppressWarnings("unchecked")
    protected void triggerEventForViewedOptimizeTests() {
        Map<String, Map<String, String>> viewed = new LinkedHashMap<String, Map<String, String>>();
        // Events are gathered under the lock but recorded after it, so onScreenView never runs
        // while the manager's lock is held.
        synchronized (this) {
            for (Object views : tcrInfoMap.values()) {
                if (views == null) {
                    continue;
                }
                for (Map<String, Object> info : ((Map<String, Map<String, Object>>) views).values()) {
                    // Views of the same project/test/experiment give one event. For example, two
                    // views of test 1/2/3 send a single view event.
                    String key = info.get("projectID") + "/" + info.get("testID") + "/" + info.get("experimentID");
                    if (!viewed.containsKey(key)) {
                        Map<String, String> event = new HashMap<String, String>();
                        event.put("WT.opt_projectID", String.valueOf(info.get("projectID")));
                        event.put("WT.opt_testID", String.valueOf(info.get("testID")));
                        event.put("WT.opt_experimentID", String.valueOf(info.get("experimentID")));
                        event.put("WT.opt_projectTypeID", String.valueOf(info.get("projectTypeID")));
                        viewed.put(key, event);
                    }
                }
            }
            // The map is reset under the same lock, so views added while events are sent count
            // toward the next call.
            tcrInfoMap = new HashMap();
        }
        for (Map<String, String> event : viewed.values()) {
            collector.onScreenView("/optimize/view", "optimize", "test view", event, null);
        }
    }

    /** Fetches the image (on a thread of its own) and hands it to the callback. */
    protected void downloadImageURL(URL url, WTOptTaskDownloadImage.ICompletionCallback callback) {
        WTOptTaskDownloadImage task = new WTOptTaskDownloadImage();
        task.url = url;
        task.completion = callback;
        // Each call starts a thread of its own, and the callback runs on that thread, not the UI
        // thread.
        new Thread(task).start();
    }

    /** The web view client records a conversion (eventName, hashValue) for each page it finishes. */
    protected void enableTrackConversionInWebView(WTWebViewClient client, String eventName, String hashValue) {
        // The client keeps only the latest conversion, and a later call replaces it.
        client.trackConversion(eventName, hashValue);
    }
}
