package com.calnenix.mobile.analytics;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's configuration: the WTCoreConfigSetting values, plus any other key the app sets.
 * Observers are told of each accepted change, with the changed WTCoreConfigSetting (null for
 * another key). Values set with persist are kept and applied again at the next start.
 */
class WTConfig extends Observable {
    private static final Pattern DC_API_VERSION = Pattern.compile("/v(\\d+)");

    private final WTCoreKvpStore persisted;
    private final Map<String, String> otherSettings = new HashMap<String, String>();

    protected WTConfig(Context context) {
        persisted = new WTCoreKvpStore("WTConfig", context);
    }

    /**
     * Sets a value; a WTCoreConfigSetting takes it only if it validates.
     *
     * @return false if the value was refused
     */
    protected boolean setValue(String key, String value, boolean persist) {
        WTCoreConfigSetting setting = WTCoreConfigSetting.getEnum(key);
        // Keys that are not settings are kept as given, null included, without any validation.
        if (setting == null) {
            otherSettings.put(key, value);
        } else if (value == null || !setting.setValue(value)) {
            WTCoreLog.e("Invalid value for " + key + ": " + value);
            return false;
        }
        if (persist) {
            persisted.set(key, value);
        }
        setChanged();
        // The argument is null when the key is not a WTCoreConfigSetting.
        notifyObservers(setting);
        return true;
    }

    /** Applies the values persisted by earlier runs. */
    protected void loadPersisted() {
        for (Map.Entry<String, String> entry : persisted.getAll().entrySet()) {
            // persist is false because the value is already stored; a value that no longer
            // validates is logged and skipped but stays stored.
            setValue(entry.getKey(), entry.getValue(), false);
        }
    }

    protected String getValue(String key) {
        WTCoreConfigSetting setting = WTCoreConfigSetting.getEnum(key);
        return setting != null ? setting.getValue() : otherSettings.get(key);
    }

    /** The String value of an Optimize (or any) setting. */
    protected Object getOptimizeValueForKey(String key) {
        return getValue(key);
    }

    /** The DC API version named in the collection URL's path ("/v2/" gives 2); 1 without one. */
    protected int getDcApiVersion() {
        Matcher m = DC_API_VERSION.matcher((String) WTCoreConfigSetting.COLLECTION_URL_BASE.getParsedValue());
        return m.find() ? Integer.parseInt(m.group(1)) : 1;
    }

    /**
     * Where events are posted: for API v3 the base URL itself (the sender adds "track/host"),
     * else the base URL with the DCS id and any extra query parameters.
     */
    protected URL getCollectionUrl() {
        return collectionUrl((String) WTCoreConfigSetting.COLLECTION_URL_BASE.getParsedValue());
    }

    /** The extra collection URLs of wt_dc_collection_url_multi, null when it is "kong". */
    protected URL[] getCollectionMultiUrls() {
        String[] bases = (String[]) WTCoreConfigSetting.COLLECTION_URL_MULTI.getParsedValue();
        // Only the first entry is compared with "kong".
        if (bases[0].equals("kong")) {
            return null;
        }
        List<URL> urls = new ArrayList<URL>();
        for (String base : bases) {
            URL url = collectionUrl(base.endsWith("/") ? base : base + "/");
            // A malformed entry is logged and left out; the other entries are still used.
            if (url != null) {
                urls.add(url);
            }
        }
        return urls.toArray(new URL[0]);
    }

    private URL collectionUrl(String base) {
        String url = base;
        if (getDcApiVersion() != 3) {
            String query = (String) WTCoreConfigSetting.COLLECTION_URL_EXTRA_QUERY_PARAMS.getParsedValue();
            url = base + WTCoreConfigSetting.DCSID.getValue() + (WTCoreUtils.isEmpty(query) ? "" : "?" + query);
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            WTCoreLog.e("Bad collection URL " + url, e);
            return null;
        }
    }
}
