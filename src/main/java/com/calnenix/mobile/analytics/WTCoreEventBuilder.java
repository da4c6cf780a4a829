package com.calnenix.mobile.analytics;

import android.text.TextUtils;

import java.util.Map;

/**
 * Builds the parameters of each kind of event: "WT.sys" names the kind, the caller's values go
 * under the names the WTDataCollector methods document, the custom properties are added as given
 * and "WT.ets" holds the event's time (epoch milliseconds). Session and client fields are added
 * when the event is processed.
 */
class WTCoreEventBuilder {

    /**
     * namesAndValues must alternate name, value; an odd length runs past the end of the array.
     */
    private static WTCoreKeyValuePairs build(String kind, Map<String, ?> customProperties, String... namesAndValues) {
        WTCoreKeyValuePairs kvp = new WTCoreKeyValuePairs();
        kvp.put("WT.sys", kind);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // A null value leaves its name out instead of storing null.
            if (namesAndValues[i + 1] != null) {
                kvp.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        if (customProperties != null) {
            // Custom properties go in after WT.sys and the named values, so a custom key such as
            // "WT.ti" replaces them.
            kvp.putAll(customProperties);
        }
        // WT.ets is put last, so no custom property can replace the event time.
        kvp.put("WT.ets", String.valueOf(System.currentTimeMillis()));
        return kvp;
    }

    /**
     * Tag "buy" and section "cart" give WT.sys=button, WT.oi=buy, WT.ti=cart and WT.ets; a null
     * affiliation leaves dcsuri out.
     */
    protected static WTCoreKeyValuePairs buildButtonClick(String tag, String affiliation, String sectionID, Map<String, String> customProperties) {
        return build("button", customProperties, "WT.oi", tag, "dcsuri", affiliation, "WT.ti", sectionID);
    }

    /**
     * Only this builder takes custom values of any type; they are stored as given, not as text.
     */
    protected static WTCoreKeyValuePairs buildCustomEvent(String tag, String affiliation, Map<String, ?> customProperties) {
        return build("custom", customProperties, "WT.oi", tag, "dcsuri", affiliation);
    }

    /**
     * Startup, error and exit events differ only in WT.sys; the message goes in WT.app_status.
     */
    protected static WTCoreKeyValuePairs buildApplicationStart(String message, Map<String, String> customProperties) {
        return build("startup", customProperties, "WT.app_status", message);
    }

    protected static WTCoreKeyValuePairs buildApplicationError(String message, Map<String, String> customProperties) {
        return build("error", customProperties, "WT.app_status", message);
    }

    protected static WTCoreKeyValuePairs buildApplicationTerminate(String message, Map<String, String> customProperties) {
        return build("exit", customProperties, "WT.app_status", message);
    }

    /**
     * The four activity events differ only in WT.sys; the name goes in WT.ti.
     */
    protected static WTCoreKeyValuePairs buildActivityStart(String name, Map<String, String> customProperties) {
        return build("activity_start", customProperties, "WT.ti", name);
    }

    protected static WTCoreKeyValuePairs buildActivityResume(String name, Map<String, String> customProperties) {
        return build("activity_resume", customProperties, "WT.ti", name);
    }

    protected static WTCoreKeyValuePairs buildActivityPause(String name, Map<String, String> customProperties) {
        return build("activity_pause", customProperties, "WT.ti", name);
    }

    protected static WTCoreKeyValuePairs buildActivityEnd(String name, Map<String, String> customProperties) {
        return build("activity_end", customProperties, "WT.ti", name);
    }

    protected static WTCoreKeyValuePairs buildAdClickEvent(String tag, String advID, String sectionID, Map<String, String> customProperties, String advName) {
        // advName is stored as WT.ad_title.
        return build("ad_click", customProperties, "WT.oi", tag, "WT.ad_id", advID, "WT.ti", sectionID, "WT.ad_title", advName);
    }

    protected static WTCoreKeyValuePairs buildAdImpressionEvent(String tag, String destinationURL, String dcsURi, Map<String, String> customProperties, String[] topOrLeftValue) {
        // The positions are joined with ";", so {"10","20"} gives "10;20". A null array leaves
        // WT.ad_position out.
        return build("ad_view", customProperties, "WT.oi", tag, "WT.ad_destinationurl", destinationURL, "dcsuri", dcsURi,
                "WT.ad_position", topOrLeftValue == null ? null : TextUtils.join(";", topOrLeftValue));
    }

    protected static WTCoreKeyValuePairs buildConversionEvent(String dCSUri, String wtEvent, String wtEventID, Map<String, String> customProperties,
                                                              String wtConversionCategory, String wtConversionSubcategory) {
        return build("conversion", customProperties, "dcsuri", dCSUri, "WT.event", wtEvent, "WT.event_id", wtEventID,
                "WT.conversion_category", wtConversionCategory, "WT.conversion_subcategory", wtConversionSubcategory);
    }

    protected static WTCoreKeyValuePairs buildMediaEvent(String tag, String dCSUri, String wtEvent, Map<String, String> customProperties,
                                                         String wtConversionProperty, String transactionID, String wtConversionCategory,
                                                         String wtConversionSubcategory) {
        // Here the tag goes in WT.ti, not in WT.oi as it does for clicks and ads.
        return build("media", customProperties, "WT.ti", tag, "dcsuri", dCSUri, "WT.event", wtEvent,
                "WT.conversion_property", wtConversionProperty, "WT.transactionID", transactionID,
                "WT.conversion_category", wtConversionCategory, "WT.conversion_subcategory", wtConversionSubcategory);
    }

    protected static WTCoreKeyValuePairs buildProductView(String tag, String dCSUri, String wtProduct, Map<String, String> customProperties,
                                                          String wtProductPrice, String wtProductCurrency, String wtProductSKU) {
        return build("product", customProperties, "WT.ti", tag, "dcsuri", dCSUri, "WT.product", wtProduct,
                "WT.product_price", wtProductPrice, "WT.product_currency", wtProductCurrency, "WT.product_sku", wtProductSKU);
    }

    protected static WTCoreKeyValuePairs buildScreenView(String screenTitle, String pageInfo1, String pageInfo2, Map<String, String> customProperties,
                                                         String campaignURL) {
        // The screen title is stored as dcsuri.
        return build("screen", customProperties, "dcsuri", screenTitle, "WT.pi1", pageInfo1, "WT.pi2", pageInfo2, "WT.campaign", campaignURL);
    }

    protected static WTCoreKeyValuePairs buildSearchEvent(String wtEvent, String wtSearchKeywords, String wtSearchResults, Map<String, String> customProperties,
                                                          String dCSUri, String wtSearchCategory) {
        return build("search", customProperties, "WT.event", wtEvent, "WT.search_keywords", wtSearchKeywords,
                "WT.search_results", wtSearchResults, "dcsuri", dCSUri, "WT.search_category", wtSearchCategory);
    }
}
