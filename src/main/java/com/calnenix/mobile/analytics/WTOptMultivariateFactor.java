/*
 * Holds one factor's JSON value (text, colors, fonts, alignment, button titles, button colors,
 * button images and layer key paths) and turns its fields into values that Android views and
 * drawables can use. Each public constructor stores the raw value and a cache status, then calls
 * setup. Setup collects the distinct image URLs under buttonImage and buttonBackgroundImage,
 * records each in the shared store's downloaded-image map under that cache status, and starts a
 * download for each new one. resourceCount and resourcesDownloaded then let isReady announce the
 * factor once every started download has completed. mergeFactors builds a separate factor by
 * overlaying several factors' JSON and records which test supplied each view property.
 */
package com.calnenix.mobile.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;

import java.awt.font.TextAttribute;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WTOptMultivariateFactor extends WTOptFactor {

    /**
     * Number of downloads started by processImageDownloads. A URL already present in the store's
     * map for this cacheStatus is not counted, and neither is one that fails URL parsing.
     */
    private int resourceCount = 0;
    /**
     * Incremented only by the download completion callback, and compared against resourceCount in
     * isReady.
     */
    private int resourcesDownloaded = 0;

    /**
     * Keys read from the factor's JSON. kWTFactorKeyNormal and kWTFactorKeyButtonNormal hold the
     * same "normal" string, so either one selects the normal state.
     */
    protected static final String kWTFactorKeyFont            = "font";
    protected static final String kWTFactorKeyFontName        = "fontName";
    protected static final String kWTFactorKeyFontSize        = "fontSize";
    protected static final String kWTFactorKeyText            = "text";
    protected static final String kWTFactorKeyPlaceholder     = "placeholder";
    protected static final String kWTFactorKeyBackgroundColor = "backgroundColor";
    protected static final String kWTFactorKeyTextAlignment   = "textAlignment";
    protected static final String kWTFactorKeyImage           = "buttonImage";
    protected static final String kWTFactorKeyImageName       = "name";
    protected static final String kWTFactorKeyImageInsetTop   = "insetTop";
    protected static final String kWTFactorKeyImageInsetBottom = "insetBottom";
    protected static final String kWTFactorKeyImageInsetLeft  = "insetLeft";
    protected static final String kWTFactorKeyImageInsetRight = "insetRight";
    protected static final String kWTFactorKeyNormal          = "normal";
    protected static final String kWTFactorKeyTextColor       = "color";

    /**
     * baseAttributes and attributes feed attributedText, and layer.masksToBounds names one of the
     * keys that may sit inside the keyPaths object.
     */
    protected static final String kWTFactorKeyBaseAttributes   = "baseAttributes";
    protected static final String kWTFactorKeyAttributes       = "attributes";
    protected static final String kWTFactorKeyMasksToBounds    = "layer.masksToBounds";
    protected static final String kWTFactorKeyAttributeStartIndex = "from";
    protected static final String kWTFactorKeyAttributeEndIndex = "to";

    /**
     * Each of buttonText, buttonColor, buttonImage and buttonBackgroundImage holds an object keyed
     * by the state names normal, selected, highlighted and disabled.
     */
    protected static final String kWTFactorKeyButtonBaseAttributes    = "buttonBaseAttributes";
    protected static final String kWTFactorKeyButtonAttributes        = "buttonAttributes";
    protected static final String kWTFactorKeyButtonText              = "buttonText";
    protected static final String kWTFactorKeyButtonTextColor         = "buttonColor";
    protected static final String kWTFactorKeyButtonNormal            = "normal";
    protected static final String kWTFactorKeyButtonSelected          = "selected";
    protected static final String kWTFactorKeyButtonHighlighted       = "highlighted";
    protected static final String kWTFactorKeyButtonDisabled          = "disabled";
    protected static final String kWTFactorKeyBackgroundImage         = "buttonBackgroundImage";
    protected static final String kWTFactorKeyPaths                   = "keyPaths";

    /**
     * applyKeyPaths looks these up inside the object stored under keyPaths, not at the top level
     * of the raw value.
     */
    protected static final String kWTFactorKeyCornerRadius            = "layer.cornerRadius";
    protected static final String kWTFactorKeyBorderColor             = "layer.borderColor";
    protected static final String kWTFactorKeyBorderWidth             = "layer.borderWidth";

    /**
     * Filled lazily by buttonText() and returned as is, not copied. Calls add or overwrite entries
     * but never remove them, and the first fill orders the states normal, highlighted, selected,
     * disabled.
     */
    private LinkedHashMap<String, String> buttonText;
    /**
     * Filled lazily by buttonTextColor() in the same state order. Only colors that convert to a
     * nonzero int are stored.
     */
    private LinkedHashMap<String, Integer> buttonTextColor;
    /**
     * Set only by mergeFactors. It maps a property key to the identifiers of the factor whose
     * value won, and stays null on factors built by any other constructor.
     */
    private Map<String, Map<String, Object>> mergeInfo;

    /**
     * Sets every field before setup runs, because setup keys the store's image map by cacheStatus
     * and reads the raw value. The cache status defaults to "current".
     */
    protected WTOptMultivariateFactor(JSONObject data, String identifier, long testId, String wtIdentifier) {
        super();
        this.identifier = identifier;
        this.rawValue = data;
        this.testIdentifier = testId;
        this.wtIdentifier = wtIdentifier;
        this.cacheStatus = "current";
        setup();
    }

    /**
     * Same as the constructor above, but the caller chooses the cacheStatus under which this
     * factor's image URLs are recorded in the shared store.
     */
    WTOptMultivariateFactor(JSONObject data, String identifier, long testId, String wtIdentifier, String cacheStatus) {
        super();
        this.identifier = identifier;
        this.rawValue = data;
        this.testIdentifier = testId;
        this.wtIdentifier = wtIdentifier;
        this.cacheStatus = cacheStatus;
        setup();
    }

    /**
     * Hands data and the identifiers to the superclass constructor instead of assigning them here,
     * then fixes cacheStatus to "current" before setup.
     */
    protected WTOptMultivariateFactor(JSONObject data, String identifier, String wtIdentifier) {
        super(data, identifier, wtIdentifier);
        this.cacheStatus = "current";
        setup();
    }

    /**
     * Superclass-initialised variant with a caller-chosen cacheStatus.
     */
    WTOptMultivariateFactor(JSONObject data, String identifier, String wtIdentifier, String cacheStatus) {
        super(data, identifier, wtIdentifier);
        this.cacheStatus = cacheStatus;
        setup();
    }

    /**
     * Parses a JSON string. If parsing fails, the raw value stays null, so
     * rawValueIsValidJSONObject fails and setup and every accessor return early with their empty
     * results.
     */
    protected WTOptMultivariateFactor(String data, String identifier, String wtIdentifier) {
        super();
        JSONObject jsonContents = null;
        try {
            jsonContents = new JSONObject(data);
        }
        catch(org.json.JSONException e) {
            WTCoreLog.e("WTOptMultivariateFactor constructor exception:"+e.getMessage());
        }
        this.rawValue = jsonContents;
        this.wtIdentifier = wtIdentifier;
        this.identifier = identifier;
        this.cacheStatus = "current";
        setup();
    }

    // WTOptMultivariateFactor mainly provides interface for view & data, handles
    // view data binding(mergeFactors, attributedText), etc.
    private WTOptMultivariateFactor(){
    }

    /**
     * Resets both counters before downloads start, so isReady compares only the downloads this
     * call begins.
     */
    private void setup(){
        resourceCount = 0;
        resourcesDownloaded = 0;
        processImageDownloads();
    }

    /**
     * Will pull any downloadable resources out of the raw value
     * and kick off a download for each and add them to the resource queue
     */
    private void processImageDownloads(){

        if(rawValueIsValidJSONObject() == false)
            return;

        // First-seen order is kept and the contains checks skip repeats. If normal and highlighted
        // name the same URL, it is listed and downloaded once.
        List<String> uniqueImageUrls = new ArrayList<>();

        JSONObject data = super.getJSONrawValue();
        if(data == null) {
            WTCoreLog.d("processImageDownloads, data is null.");
            return;
        }

        // Under buttonImage, each state's value is the URL string itself. One try block covers all
        // four states, so an exception keeps the URLs gathered before it and drops the rest.
        if(data.has(kWTFactorKeyImage)) {
            try{
                JSONObject images = data.getJSONObject(kWTFactorKeyImage);
                if(null == images) {
                    WTCoreLog.i("processImageDownloads, buttonImage data is null.");
                    return;
                }

                if(images.has("normal")) {
                    if(!uniqueImageUrls.contains(images.getString("normal"))) {
                        uniqueImageUrls.add(images.getString("normal"));
                    }
                }
                if(images.has("selected")) {
                    if(!uniqueImageUrls.contains(images.getString("selected"))) {
                        uniqueImageUrls.add(images.getString("selected"));
                    }
                }
                if(images.has("highlighted")) {
                    if(!uniqueImageUrls.contains(images.getString("highlighted"))) {
                        uniqueImageUrls.add(images.getString("highlighted"));
                    }
                }
                if(images.has("disabled")) {
                    if(!uniqueImageUrls.contains(images.getString("disabled"))) {
                        uniqueImageUrls.add(images.getString("disabled"));
                    }
                }
            }
            catch(JSONException e){
                WTCoreLog.d("processImageDownloads, get buttonImage exception:"+e.getMessage());
            }
        }
        // Under buttonBackgroundImage, each state holds an object whose "name" is the URL. Each
        // state has its own try, so one malformed state does not stop the others, but a non-object
        // buttonBackgroundImage skips all four.
        JSONObject buttonBackgroundImage= null;
        if(data.has(kWTFactorKeyBackgroundImage)) {
            try{
                buttonBackgroundImage = data.getJSONObject(kWTFactorKeyBackgroundImage);
                if(buttonBackgroundImage.has(kWTFactorKeyNormal)) {
                    try{
                        JSONObject normal = buttonBackgroundImage.getJSONObject(kWTFactorKeyNormal);
                        if( (null != normal) && (normal.has(kWTFactorKeyImageName))) {
                            if(!uniqueImageUrls.contains(normal.getString(kWTFactorKeyImageName))) {
                                uniqueImageUrls.add(normal.getString(kWTFactorKeyImageName));
                            }
                        }
                    }
                    catch(JSONException e){
                        WTCoreLog.d("processImageDownloads, get normal exception:"+e.getMessage());
                    }
                }
                if(buttonBackgroundImage.has(kWTFactorKeyButtonSelected)) {
                    try{
                        JSONObject selected = buttonBackgroundImage.getJSONObject(kWTFactorKeyButtonSelected);
                        if( (null != selected) && (selected.has(kWTFactorKeyImageName))) {
                            if(!uniqueImageUrls.contains(selected.getString(kWTFactorKeyImageName))) {
                                uniqueImageUrls.add(selected.getString(kWTFactorKeyImageName));
                            }
                        }
                    }
                    catch(JSONException e){
                        WTCoreLog.d("processImageDownloads, get selected exception:"+e.getMessage());
                    }
                }
                if(buttonBackgroundImage.has(kWTFactorKeyButtonHighlighted)) {
                    try{
                        JSONObject highlighted = buttonBackgroundImage.getJSONObject(kWTFactorKeyButtonHighlighted);
                        if( (null != highlighted) && (highlighted.has(kWTFactorKeyImageName))) {
                            if(!uniqueImageUrls.contains(highlighted.getString(kWTFactorKeyImageName))) {
                                uniqueImageUrls.add(highlighted.getString(kWTFactorKeyImageName));
                            }
                        }
                    }
                    catch(JSONException e){
                        WTCoreLog.d("processImageDownloads, get highlighted exception:"+e.getMessage());
                    }
                }
                if(buttonBackgroundImage.has(kWTFactorKeyButtonDisabled)) {
                    try{
                        JSONObject disabled = buttonBackgroundImage.getJSONObject(kWTFactorKeyButtonDisabled);
                        if( (null != disabled) && (disabled.has(kWTFactorKeyImageName))) {
                            if(!uniqueImageUrls.contains(disabled.getString(kWTFactorKeyImageName))) {
                                uniqueImageUrls.add(disabled.getString(kWTFactorKeyImageName));
                            }
                        }
                    }
                    catch(JSONException e){
                        WTCoreLog.d("processImageDownloads, get disabled exception:"+e.getMessage());
                    }
                }
            }
            catch(JSONException e){
                WTCoreLog.d("processImageDownloads, get buttonBackgroundImage exception:"+e.getMessage());
            }
        }

        // Downloads start only when one of the two image keys exists. The store map is keyed first
        // by cacheStatus and then by URL, so factors with the same cacheStatus share one record of
        // which URLs were already queued.
        if( (data.has(kWTFactorKeyBackgroundImage)) || (data.has(kWTFactorKeyImage)) ) {
            WTOptStore store = WTOptimizeManager.sharedManager().getStore();
            for(String strURL : uniqueImageUrls) {
                // The first URL seen for a cacheStatus creates that status's inner map.
                if(store.getDownloadedImageCacheMap().get(cacheStatus) == null) {
                    HashMap<String, String> downloadedMap = new HashMap<String, String>();
                    downloadedMap.put(strURL, "");
                    store.getDownloadedImageCacheMap().put(cacheStatus, downloadedMap);
                } else if(store.getDownloadedImageCacheMap().get(cacheStatus).get(strURL) != null){
                    // An image URL already recorded under this cacheStatus is skipped; the later
                    // URLs in uniqueImageUrls are still counted and downloaded.
                    continue;
                } else {
                    store.getDownloadedImageCacheMap().get(cacheStatus).put(strURL, "");
                }

                // The URL is recorded in the store before it is parsed, so a malformed string
                // stays recorded without being counted or downloaded.
                URL url = null;
                try {
                    url = new URL(strURL);
                    // Counted before the download call, so resourceCount includes every download
                    // that was started, including one whose call then throws.
                    resourceCount++;
                    startDownloadWithURLString(url);
                } catch (MalformedURLException e) {
                    WTCoreLog.d("Exception at downloadImageWithURL:"+strURL+"\n"+e.getMessage());
                }
            }

        }
    }

    /**
     * Any exception from the download call is logged and swallowed. resourceCount already includes
     * that URL, so a download that fails to start keeps isReady false.
     */
    private void startDownloadWithURLString(URL url){
        try {
            downloadImageWithURL(url);
        }
        catch(Exception e){
            WTCoreLog.d("startDownloadWithURLString exception:"+e.getMessage());
        }

    }

    /**
     * With no images both counters are 0, so the factor is ready at once. Every call that finds
     * the counts equal posts "WTFactorIsReady" again, including calls from outside the download
     * callback.
     */
    @Override
    protected boolean isReady()
    {
        boolean isReady = resourcesDownloaded == resourceCount;
        if (isReady)
        {
            WTOptimizeManager.sharedManager().postNotification("WTFactorIsReady", this);
        }
        return isReady;
    }

    /**
     * A non-string value is turned into text with String.valueOf, so 42 becomes "42". A JSON null
     * is stored by org.json as JSONObject.NULL, which passes the null check and becomes "null".
     */
    public String text() {
        String retval = null;
        if(rawValueIsValidJSONObject() == false)
            return null;
        JSONObject data = super.getJSONrawValue();
        try {
            if( (data.has(kWTFactorKeyText)) && (data.get(kWTFactorKeyText) != null) ) {
                Object tmp = data.get(kWTFactorKeyText);
                if(tmp instanceof String) {
                    retval = tmp.toString();
                } else {
                    retval = String.valueOf(tmp);
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            WTCoreLog.d("text JSONException:"+e.getMessage());
            return null;
        }
        return retval;
    }

    /**
     * getString throws when "placeholder" is missing, which is logged and yields null. A numeric
     * value is returned in its string form.
     */
    protected String placeholder() {
        String placeholder = null;

        if(rawValueIsValidJSONObject() == false)
            return null;

        try {
            placeholder = super.getJSONrawValue().getString(kWTFactorKeyPlaceholder);
        }
        catch(org.json.JSONException e) {
            WTCoreLog.d("placeholder JSONException:"+e.getMessage());

        }
        return placeholder;
    }

    /**
     * Returns 0 when the key is absent, the string fails colorConversion, or any exception occurs.
     * That is the same int as a fully transparent color, so callers cannot tell "none" from
     * "transparent".
     */
    protected int backgroundColor(){
        int color = 0;

        if(rawValueIsValidJSONObject() == false)
            return 0;

        try {
            String backgroundColor = super.getJSONrawValue().getString(kWTFactorKeyBackgroundColor);
            color = colorConversion(backgroundColor);
        }
        catch(org.json.JSONException e) {
            WTCoreLog.d("backgroundColor JSONException:"+e.getMessage());
        }
        catch(Exception e) {
            WTCoreLog.d("backgroundColor exception:"+e.getMessage());
            return 0;
        }
        return color;
    }

    /**
     * Unlike backgroundColor, a missing "color" key is checked first and returns 0 without
     * logging. An invalid string also comes back as 0 through colorConversion.
     */
    protected int textColor(){
        int color = 0;

        if(rawValueIsValidJSONObject() == false)
            return 0;

        try {
            JSONObject dataValue = super.getJSONrawValue();
            if(dataValue.has(kWTFactorKeyTextColor) == false){
                return 0;
            }
            String textColor = super.getJSONrawValue().getString(kWTFactorKeyTextColor);
            color = colorConversion(textColor);
        }
        catch(org.json.JSONException e) {
            WTCoreLog.d("textColor JSONException:"+e.getMessage());
        }
        catch(Exception e) {
            WTCoreLog.d("textColor exception:"+e.getMessage());
            return 0;
        }
        return color;
    }

    /**
     * Returns a map with TextAttribute.FONT set to the font name and TextAttribute.SIZE set to the
     * integer size, or null when "font" is absent, incomplete, or has an empty name or zero size.
     */
    protected Map<TextAttribute, Object> font() {

        if(rawValueIsValidJSONObject() == false)
            return null;
        Map<TextAttribute, Object> fontFromNested = null;
        try {
            fontFromNested = fontForKey(kWTFactorKeyFont, super.getJSONrawValue());
        } catch (JSONException e) {
            WTCoreLog.d("font JSONException:"+e.getMessage());
        }

        return fontFromNested;
    }


    /**
     * Entry point that converts a JSON object into plain maps and lists through toAttributesMap.
     */
    protected static Map<String, Object> jsonToAttributes(JSONObject json) throws JSONException {
        return (JSONObject.NULL != json) ? toAttributesMap(json) : null;
    }

    /**
     * Recursively replaces each JSONObject with a HashMap and each JSONArray with a List, leaving
     * strings, numbers and booleans unchanged. For example, {"font":{"fontSize":12},"r":[1,2]}
     * becomes a map holding a nested map and the list [1, 2]. Key order is not preserved.
     */
    protected static Map<String, Object> toAttributesMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value != null) {
                if (value instanceof JSONArray) {
                    value = toAttributesMapList((JSONArray)value);
                }
                else if (value instanceof JSONObject) {
                    value = toAttributesMap((JSONObject)value);
                }

                map.put(key, value);
            }
        }
        return map;
    }


    /**
     * Any JSONException, including one from a nested object, makes the whole list null rather than
     * partial.
     */
    protected static List<Object> toAttributesMapList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        try {
            for(int i = 0 ; i < array.length() ; i++) {
                Object value = array.get(i);
                if(value != null) {

                    if (value instanceof JSONArray) {
                        value = toAttributesMapList((JSONArray)value);
                    }
                    else if (value instanceof JSONObject) {
                        value = toAttributesMap((JSONObject)value);
                    }

                    list.add(value);
                }
            }
        } catch (JSONException e) {
            WTCoreLog.d("toAttributesMapList JSONException:"+e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * @return map holding the text, its base attributes and the ranged attributes.
     */
    protected Map<String, Object> attributedText() {
        // Requires both a text value and baseAttributes. The optional "attributes" array becomes a
        // list of converted maps.
        Map<String, Object> map = new HashMap<String, Object>();

        if(rawValueIsValidJSONObject() == false)
            return null;

        if(text() == null){
            return null;
        }

        try {
            JSONObject data = super.getJSONrawValue();
            if(data.has(kWTFactorKeyBaseAttributes) == false)
                return null;

            Map<String, Object> baseAttributes = jsonToAttributes(data.getJSONObject(kWTFactorKeyBaseAttributes));

            if(data.has(kWTFactorKeyAttributes)) {
                // If converting the array fails, toAttributesMapList yields null and that null is
                // stored under "attributes".
                map.put("attributes", toAttributesMapList(data.getJSONArray(kWTFactorKeyAttributes)));
            }
            map.put("text", text());
            map.put("baseAttributes", baseAttributes);

        } catch (JSONException e) {
            WTCoreLog.d("attributedText get data JSONException:"+e.getMessage());
            return null;
        }

        return map;
    }

    /**
     * Convert button attributes related property to map.
     * @return map mapping states to [color, attributes].
     */
    protected Map<String, Object> buttonAttributedText(){

        // Requires at least one button title and a buttonBaseAttributes object. Each state's entry
        // holds TextAttribute colors and a "font" map, the title under the state's own name (e.g.
        // "highlighted" -> "Buy"), and a nonempty ranged list under "buttonAttributes".
        if(rawValueIsValidJSONObject() == false)
            return null;

        if(buttonText() == null){
            return null;
        }

        try {
            JSONObject data = super.getJSONrawValue();
            if((data == null) || (data.has(kWTFactorKeyButtonBaseAttributes) == false))
                return null;

            JSONObject buttonBaseAttributes = data.getJSONObject(kWTFactorKeyButtonBaseAttributes);
            if(null != buttonBaseAttributes){

                // Each state maps to its base attributes, its title and its ranged "buttonAttributes".
                HashMap<String, Object> map = new HashMap<String, Object>();
                HashMap<Object, Object> normalInfo = new HashMap<Object, Object>();
                HashMap<Object, Object> highlightedInfo = new HashMap<Object, Object>();
                HashMap<Object, Object> selectedInfo = new HashMap<Object, Object>();
                HashMap<Object, Object> disabledInfo = new HashMap<Object, Object>();

                // A present but non-object buttonAttributes throws here, which abandons the whole
                // result with null.
                JSONObject buttonNestedAttributes = data.has(kWTFactorKeyButtonAttributes) ? data.getJSONObject(kWTFactorKeyButtonAttributes) : null;
                // attributesDictionaryForKey catches its own failures and returns null for a state
                // missing from buttonBaseAttributes, so that state just gains no style entries.
                // Each helper is called twice, once to test and once to copy.
                if ( null != attributesDictionaryForKey("normal", buttonBaseAttributes)){
                    normalInfo.putAll(attributesDictionaryForKey("normal", buttonBaseAttributes));
                }
                // Through the fallback in buttonAttributedTitleForState, a state without its own
                // nonempty title receives the normal title, so all four states usually get a title
                // once normal has one.
                if( (buttonAttributedTitleForState("normal") != null)){
                    normalInfo.put("normal", buttonAttributedTitleForState("normal"));
                }


                if ( null != attributesDictionaryForKey("highlighted", buttonBaseAttributes)) {
                    highlightedInfo.putAll(attributesDictionaryForKey("highlighted", buttonBaseAttributes));
                }
                if( (buttonAttributedTitleForState("highlighted") != null)){
                    highlightedInfo.put("highlighted", buttonAttributedTitleForState("highlighted"));
                }

                if ( null != attributesDictionaryForKey("selected", buttonBaseAttributes)) {
                    selectedInfo.putAll(attributesDictionaryForKey("selected", buttonBaseAttributes));
                }
                if( (buttonAttributedTitleForState("selected") != null)){
                    selectedInfo.put("selected", buttonAttributedTitleForState("selected"));
                }

                if ( null != attributesDictionaryForKey("disabled", buttonBaseAttributes)) {
                    disabledInfo.putAll(attributesDictionaryForKey("disabled", buttonBaseAttributes));
                }
                if( (buttonAttributedTitleForState("disabled") != null)){
                    disabledInfo.put("disabled", buttonAttributedTitleForState("disabled"));
                }


                // A state's value that is not an array makes getJSONArray throw, returning null
                // for the whole method. Empty or failed lists are left out.
                if (null != buttonNestedAttributes) {
                    if(buttonNestedAttributes.has(kWTFactorKeyButtonNormal)) {
                        JSONArray dataNormal = buttonNestedAttributes.getJSONArray(kWTFactorKeyButtonNormal);
                        if(null != dataNormal){
                            List<Object> attrList = toAttributesMapList(dataNormal);
                            if(null != attrList && attrList.size() > 0){

                                normalInfo.put(kWTFactorKeyButtonAttributes, attrList);

                            }
                        }
                    }
                    if(buttonNestedAttributes.has(kWTFactorKeyButtonHighlighted)) {
                        JSONArray dataNormal = buttonNestedAttributes.getJSONArray(kWTFactorKeyButtonHighlighted);
                        if(null != dataNormal){
                            List<Object> attrList = toAttributesMapList(dataNormal);
                            if(null != attrList && attrList.size() > 0){
                                highlightedInfo.put(kWTFactorKeyButtonAttributes, attrList);
                            }
                        }
                    }
                    if(buttonNestedAttributes.has(kWTFactorKeyButtonSelected)) {
                        JSONArray dataNormal = buttonNestedAttributes.getJSONArray(kWTFactorKeyButtonSelected);
                        if(null != dataNormal){
                            List<Object> attrList = toAttributesMapList(dataNormal);
                            if(null != attrList && attrList.size() > 0){
                                selectedInfo.put(kWTFactorKeyButtonAttributes, attrList);
                            }
                        }
                    }
                    if(buttonNestedAttributes.has(kWTFactorKeyButtonDisabled)) {
                        JSONArray dataNormal = buttonNestedAttributes.getJSONArray(kWTFactorKeyButtonDisabled);
                        if(null != dataNormal){
                            List<Object> attrList = toAttributesMapList(dataNormal);
                            if(null != attrList && attrList.size() > 0){
                                disabledInfo.put(kWTFactorKeyButtonAttributes, attrList);
                            }
                        }
                    }
                }

                // States with nothing collected are omitted. The map is returned even if it ends
                // up empty.
                if (normalInfo.size() > 0) {
                    map.put("normal", normalInfo);
                }
                if (highlightedInfo.size() > 0) {
                    map.put("highlighted", highlightedInfo);
                }
                if (selectedInfo.size() > 0) {
                    map.put("selected", selectedInfo);
                }

                if (disabledInfo.size() > 0) {
                    map.put("disabled", disabledInfo);
                }

                return map;
            }
        } catch (JSONException e) {
            WTCoreLog.d("buttonAttributedText JSONException:"+e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * Returns null unless buttonText is an object. For {"normal":"Buy","highlighted":""}, asking
     * for "highlighted" finds an empty title and returns "Buy". Asking for "selected" also returns
     * "Buy", because the state is missing.
     */
    private String buttonAttributedTitleForState(String state) throws JSONException {
        if(rawValueIsValidJSONObject() == false)
            return null;

        if(buttonText() == null) {
            return null;
        }
        String retVal = null;
        JSONObject data = super.getJSONrawValue();

        if( (data.has(kWTFactorKeyButtonText)) && (data.get(kWTFactorKeyButtonText) instanceof JSONObject)) {
            JSONObject buttonTextDictionary = data.getJSONObject(kWTFactorKeyButtonText);
            if(buttonTextDictionary.has(state)) {
                String val = buttonTextDictionary.getString(state);
                // A state's own title is kept when it is not empty. Otherwise the method falls
                // back to the "normal" title, and returns null when that is not a string.
                if( (val != null) && (!WTCoreUtils.isEmpty(val)) ) {
                    retVal = val;
                }
            }
            if(retVal == null) {
                if( (buttonTextDictionary.has(kWTFactorKeyButtonNormal)) && (buttonTextDictionary.get(kWTFactorKeyButtonNormal) instanceof String) ) {
                    retVal = buttonTextDictionary.getString(kWTFactorKeyButtonNormal);
                } else {
                    return null;
                }
            }
        } else {
            return retVal;
        }
        return retVal;
    }


    /**
     * Mixes key types: colors go under TextAttribute.FOREGROUND and BACKGROUND as ARGB ints, and
     * the font map goes under the String key "font". A font object lacking fontName or fontSize
     * throws from fontForKey, which makes the caller drop the whole state.
     */
    private Map<Object, Object> attributesDictionaryFromDictionary(JSONObject value) throws JSONException {
        Map<Object, Object> attributesDictionary = new HashMap();

        Integer colorInteger = colorForKey(kWTFactorKeyTextColor, value);
        if (colorInteger != null) {
            attributesDictionary.put(TextAttribute.FOREGROUND, colorInteger);
        }

        Integer backgroundColorInteger = colorForKey(kWTFactorKeyBackgroundColor, value);
        if (backgroundColorInteger != null) {
            attributesDictionary.put(TextAttribute.BACKGROUND, backgroundColorInteger);
        }

        Map<TextAttribute, Object> fontFromNested = fontForKey(kWTFactorKeyFont, value);
        if(null != fontFromNested) {
            attributesDictionary.put(kWTFactorKeyFont, fontFromNested);
        }

        return attributesDictionary;
    }

    /**
     *
     * @param key normal/highlighted/selected...
     * @param baseAttributes attributes grouped by state
     * @return attributes for key with specific style.
     */
    private Map<Object, Object> attributesDictionaryForKey(String key, JSONObject baseAttributes){
        // A state missing from baseAttributes, or not an object, throws from getJSONObject. That
        // exception is logged and turned into null.
        try {
            JSONObject value = baseAttributes.getJSONObject(key);
            if(null == value) {
                WTCoreLog.d("attributesDictionaryForKey key:"+key+", data is null");
                return null;
            }
            return attributesDictionaryFromDictionary(value);
        }
        catch(Exception e) {
            WTCoreLog.d("attributesDictionaryForKey key:"+key+", exception:"+e.getMessage());
            return null;
        }
    }

    /**
     * Null means the key is missing or unreadable. A present but unparsable color string comes
     * back as 0 from colorConversion, not null, so it is still stored by
     * attributesDictionaryFromDictionary.
     */
    private Integer colorForKey(String key, JSONObject value) {
        Integer color = null;
        try {
            color = colorConversion(value.getString(key));
        }
        catch(org.json.JSONException e) {
            WTCoreLog.d("colorForKey key:"+key+", exception:"+e.getMessage());
            return null;
        }
        catch (IllegalArgumentException e) {
            WTCoreLog.d("colorForKey key:"+key+", exception:"+e.getMessage());
            return null;
        }
        return color;
    }

    /**
     * Matching ignores case but the value is returned as written, so "CENTER" returns "CENTER".
     * Anything else, such as "justify", and any missing or failed read give "left".
     */
    protected String textAlignment() {
        String keyTextAlignmentLeft = "left";
        String keyTextAlignmentCenter = "center";
        String keyTextAlignmentRight = "right";

        if(rawValueIsValidJSONObject() == false)
            return keyTextAlignmentLeft;

        String retVal = keyTextAlignmentLeft;
        try {
            JSONObject data = super.getJSONrawValue();
            if( (data != null) && (data.has(kWTFactorKeyTextAlignment))) {
                String alignment = data.getString(kWTFactorKeyTextAlignment);
                if(alignment != null) {
                    if( alignment.equalsIgnoreCase(keyTextAlignmentLeft) || alignment.equalsIgnoreCase(keyTextAlignmentCenter) ||alignment.equalsIgnoreCase(keyTextAlignmentRight)) {
                        retVal =  alignment;
                    }
                }
            }
        }
        catch(JSONException e) {
            WTCoreLog.d("textAlignment JSONException:"+e.getMessage());
        }
        return retVal;
    }

    protected HashMap<String, Object> imageDictionary() {

        if(rawValueIsValidJSONObject() == false)
            return null;

        LinkedHashMap<String, Object> buttonImages = new LinkedHashMap<String, Object>();

        try {
            JSONObject data = super.getJSONrawValue();
            if((data == null) || (data.has(kWTFactorKeyImage) == false))
                return null;
            JSONObject imageDict = data.getJSONObject(kWTFactorKeyImage);

            if(null == imageDict) {
                return null;
            }

            if(imageDict != null) {
                if(imageDict.has(kWTFactorKeyButtonNormal)) {
                    String normal = imageDict.getString(kWTFactorKeyButtonNormal);
                    HashMap<String, String> imageInfo = new HashMap<>();
                    imageInfo.put("normal", normal.toLowerCase());
                    buttonImages.put(kWTFactorKeyButtonNormal, imageInfo);
                }
                if(imageDict.has(kWTFactorKeyButtonHighlighted)) {
                    String highlighted = imageDict.getString(kWTFactorKeyButtonHighlighted);
                    HashMap<String, String> imageInfo = new HashMap<>();
                    imageInfo.put(kWTFactorKeyButtonHighlighted, highlighted.toLowerCase());
                    buttonImages.put(kWTFactorKeyButtonHighlighted, imageInfo);
                }
                if(imageDict.has(kWTFactorKeyButtonSelected)) {
                    String selected = imageDict.getString(kWTFactorKeyButtonSelected);
                    HashMap<String, String> imageInfo = new HashMap<>();
                    imageInfo.put(kWTFactorKeyButtonSelected, selected.toLowerCase());
                    buttonImages.put(kWTFactorKeyButtonSelected, imageInfo);
                }
                if(imageDict.has(kWTFactorKeyButtonDisabled)) {
                    String disabled = imageDict.getString(kWTFactorKeyButtonDisabled);
                    HashMap<String, String> imageInfo = new HashMap<>();
                    imageInfo.put(kWTFactorKeyButtonDisabled, disabled.toLowerCase());
                    buttonImages.put(kWTFactorKeyButtonDisabled, imageInfo);
                }
                if(buttonImages.size() == 0)
                    return null;
                else
                    return buttonImages;
            }
        }
        catch(JSONException e) {
            WTCoreLog.d("imageDictionary JSONException:"+e.getMessage());
        }
        return null;
    }

    /**
     * Builds an ordered map from state to that state's object (name and inset keys) as converted
     * by WTCoreJsonToMapHelper.jsonToStringObjMap. A state whose value is not an object throws and
     * returns null for all.
     */
    protected HashMap<String, Object> backgroundImageDictionary() {

        if(rawValueIsValidJSONObject() == false)
            return null;

        LinkedHashMap<String, Object> buttonImages = new LinkedHashMap<>();
        try {
            JSONObject data = super.getJSONrawValue();
            if((data == null) || (data.has(kWTFactorKeyBackgroundImage) == false))
                return null;
            JSONObject imageDict = data.getJSONObject(kWTFactorKeyBackgroundImage);

            if(null == imageDict) {
                return null;
            }

            if(imageDict.has(kWTFactorKeyButtonNormal)) {
                buttonImages.put(kWTFactorKeyButtonNormal, WTCoreJsonToMapHelper.jsonToStringObjMap(imageDict.getJSONObject(kWTFactorKeyButtonNormal)));
            }
            if(imageDict.has(kWTFactorKeyButtonHighlighted)) {
                buttonImages.put(kWTFactorKeyButtonHighlighted, WTCoreJsonToMapHelper.jsonToStringObjMap(imageDict.getJSONObject(kWTFactorKeyButtonHighlighted)));
            }
            if(imageDict.has(kWTFactorKeyButtonSelected)) {
                buttonImages.put(kWTFactorKeyButtonSelected, WTCoreJsonToMapHelper.jsonToStringObjMap(imageDict.getJSONObject(kWTFactorKeyButtonSelected)));
            }
            if(imageDict.has(kWTFactorKeyButtonDisabled)) {
                buttonImages.put(kWTFactorKeyButtonDisabled, WTCoreJsonToMapHelper.jsonToStringObjMap(imageDict.getJSONObject(kWTFactorKeyButtonDisabled)));
            }
            if(buttonImages.size() == 0)
                return null;
            else
                return buttonImages;

        }
        catch(JSONException e) {
            WTCoreLog.d("backgroundImageDictionary JSONException:"+e.getMessage());
            return null;
        }
    }

    /**
     * Create a resizable image from the receiver image with new cap insets. The image is given cap insets which are values that inset or outset the sides of the image to establish the part of the image that will be stretched when it is expanded or collapsed to fit the size of a view
     */
    protected static Bitmap resizableImageWithCapInsets(Bitmap image, int left, int top, int right, int bottom) {
        // Uses the bitmap's nine-patch chunk to build the drawable, sets the four values as its
        // bounds, and draws it into a new ARGB_8888 bitmap of size (right - left) by (bottom -
        // top). For example, 0, 0, 200, 80 yields a 200x80 bitmap. Bitmap.createBitmap rejects a
        // zero or negative size.
        Context ctx = WTOptimizeManager.getContext();
        byte[] chunk = image.getNinePatchChunk();

        NinePatchDrawable npd = new NinePatchDrawable(ctx.getResources(),
                image, chunk, new Rect(), null);
        npd.setBounds(left, top, right, bottom);
        Bitmap bmp = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        Canvas g = new Canvas(bmp);
        npd.draw(g);

        return bmp;
    }


    /**
     * Returns the cached field itself, so callers share and can change it. States are re-read on
     * each call, and null is returned while the map is empty.
     */
    protected HashMap<String, String> buttonText() {
        if(rawValueIsValidJSONObject() == false)
            return null;
        if(buttonText == null) {
            buttonText = new LinkedHashMap<>();
        }

        try {
            JSONObject data = super.getJSONrawValue();
            if((data != null) && (data.has(kWTFactorKeyButtonText))) {
                JSONObject buttonTextData = data.getJSONObject(kWTFactorKeyButtonText);
                if(buttonTextData != null) {
                    if(buttonTextData.has(kWTFactorKeyButtonNormal)) {
                        String normal = buttonTextData.getString(kWTFactorKeyButtonNormal);
                        buttonText.put(kWTFactorKeyButtonNormal, String.valueOf(normal));
                    }
                    if(buttonTextData.has(kWTFactorKeyButtonHighlighted)) {
                        String highlighted = buttonTextData.getString(kWTFactorKeyButtonHighlighted);
                        buttonText.put(kWTFactorKeyButtonHighlighted, String.valueOf(highlighted));
                    }
                    if(buttonTextData.has(kWTFactorKeyButtonSelected)) {
                        String selected = buttonTextData.getString(kWTFactorKeyButtonSelected);
                        buttonText.put(kWTFactorKeyButtonSelected, String.valueOf(selected));
                    }
                    if(buttonTextData.has(kWTFactorKeyButtonDisabled)) {
                        String disable = buttonTextData.getString(kWTFactorKeyButtonDisabled);
                        buttonText.put(kWTFactorKeyButtonDisabled, String.valueOf(disable));
                    }
                }
            }
        }
        catch(JSONException e) {
            WTCoreLog.d("buttonText JSONException:"+e.getMessage());
        }
        return (buttonText.size() != 0) ? buttonText : null;
    }

    /**
     * Conversion is done per state with its own try. A color that converts to 0, such as
     * "00000000" or an invalid string, is left out, and null is returned while no state has a
     * color.
     */
    protected HashMap<String, Integer> buttonTextColor() {

        if(rawValueIsValidJSONObject() == false)
            return null;

        if(buttonTextColor == null) {
            buttonTextColor = new LinkedHashMap<>();
        }

        try {
            JSONObject data = super.getJSONrawValue();
            if((data != null) && (data.has(kWTFactorKeyButtonTextColor))) {
                JSONObject buttonTextColorDict = data.getJSONObject(kWTFactorKeyButtonTextColor);

                if(buttonTextColorDict != null){
                    if(buttonTextColorDict.has(kWTFactorKeyButtonNormal)) {
                        try {
                            String normalStr = buttonTextColorDict.getString(kWTFactorKeyButtonNormal);
                            int color = colorConversion(normalStr);
                            if (color != 0){
                                buttonTextColor.put(kWTFactorKeyButtonNormal, color);
                            }
                        }
                        catch(Exception e) {
                            WTCoreLog.d("parseColor exception:"+e.getMessage());
                        }
                    }
                    if(buttonTextColorDict.has(kWTFactorKeyButtonHighlighted)) {
                        try {
                            String normalStr = buttonTextColorDict.getString(kWTFactorKeyButtonHighlighted);
                            int color = colorConversion(normalStr);
                            if (color != 0){
                                buttonTextColor.put(kWTFactorKeyButtonHighlighted, color);
                            }
                        }
                        catch(Exception e) {
                            WTCoreLog.d("parseColor exception:"+e.getMessage());
                        }
                    }
                    if(buttonTextColorDict.has(kWTFactorKeyButtonSelected)) {
                        try {
                            String normalStr = buttonTextColorDict.getString(kWTFactorKeyButtonSelected);
                            int color = colorConversion(normalStr);
                            if (color != 0){
                                buttonTextColor.put(kWTFactorKeyButtonSelected, color);
                            }
                        }
                        catch(Exception e) {
                            WTCoreLog.d("parseColor exception:"+e.getMessage());
                        }
                    }
                    if(buttonTextColorDict.has(kWTFactorKeyButtonDisabled)) {
                        try {
                            String normalStr = buttonTextColorDict.getString(kWTFactorKeyButtonDisabled);
                            int color = colorConversion(normalStr);
                            if (color != 0){
                                buttonTextColor.put(kWTFactorKeyButtonDisabled, color);
                            }
                        }
                        catch(Exception e) {
                            WTCoreLog.d("parseColor exception:"+e.getMessage());
                        }
                    }
                }
            }
        }
        catch(JSONException e) {
            WTCoreLog.d("buttonTextColor exception:"+e.getMessage());
        }
        return (buttonTextColor.size() != 0) ? buttonTextColor : null;
    }

    /**
     * fontName and fontSize are both required once "font" is an object. A missing one throws
     * JSONException to the caller. An empty name or a size of 0 yields null, and getInt truncates
     * a fractional size such as 12.5 to 12.
     */
    private Map<TextAttribute, Object> fontForKey(String key, JSONObject value) throws JSONException {
        if((value.has(key)) && (value.get(key) instanceof JSONObject)) {
            JSONObject font = value.getJSONObject(key);
            String fontName = font.getString(kWTFactorKeyFontName);
            int fontSize = font.getInt(kWTFactorKeyFontSize);
            if( (!fontName.isEmpty()) && (fontSize != 0) ) {
                Map<TextAttribute, Object> fontDic = new HashMap<TextAttribute, Object>();
                fontDic.put(TextAttribute.FONT, fontName);
                fontDic.put(TextAttribute.SIZE, fontSize);
                return fontDic;
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Only a JSONObject raw value passes. Null, a string or an array all fail, which makes every
     * accessor return its empty result.
     */
    private boolean rawValueIsValidJSONObject() {
        boolean retval = false;
        if(rawValue instanceof JSONObject == false)
            retval = false;
        else
            retval = true;

        return retval;
    }

    /**
     * Adds "#" when absent, uppercases the text, then accepts 6 to 8 hex digits. "ff0000" becomes
     * "#FF0000" and is parsed as opaque red. "FF000080" is reordered to "#80FF0000", red at alpha
     * 0x80. Seven digits pass the pattern but have length 8, so they return 0.
     */
    protected static int colorConversion(String strColor){
        if(null != strColor){
            if(strColor.substring(0,1).equals("#"))
                strColor = strColor.toUpperCase();
            else
                strColor = "#"+strColor.toUpperCase();
        }
        if( (null == strColor) || (!strColor.matches("^#[A-F0-9]{6,8}")))
            return 0;

        int strColorCount = strColor.length();
        if(strColorCount == 7) {
            return Color.parseColor(strColor);
        }
        else if(strColorCount == 9) {
            // RRGGBBAA becomes AARRGGBB
            return Color.parseColor("#"+strColor.substring(7,9) + strColor.substring(1,7));
        }
        else
            return 0;
    }


    /**
     * Each download gets its own callback, which updates this factor's counter when the image
     * cache reports the outcome.
     */
    private void downloadImageWithURL(URL url) {
        WTOptImageCache.downloadImageWithURL(url, (new WTOptImageCache()).new IDownloadCompletionCallback(null) {
            @Override
            public void completeBlock(boolean didComplete){
                if(didComplete) {
                    // resourcesDownloaded only goes up when the download reports completion. A
                    // failed download never matches resourceCount, so isReady stays false. Once
                    // the last one is in, isReady tells the factor's observers.
                    resourcesDownloaded++;
                    isReady();
                }
            }
        });
    }

    /**
     * Maps MONOSPACE, SERIF and SANS_SERIF, matched case-insensitively, to the system typefaces.
     * Any other name gets Typeface.DEFAULT.
     */
    protected static Typeface getFontType(String fontType) {
        Typeface typeface = null;
        switch (fontType.toUpperCase()) {
            case "MONOSPACE":
                typeface = Typeface.MONOSPACE;
                break;

            case "SERIF":
                typeface = Typeface.SERIF;
                break;

            case "SANS_SERIF":
                typeface = Typeface.SANS_SERIF;
                break;
            default:
                typeface = Typeface.DEFAULT;
        }

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(
                        WTOptimizeManager.getContext().getAssets(), "fonts/" + fontType.toLowerCase() + ".ttf");   // check to see if it matches a named font
            } catch (Exception e) {
                WTCoreLog.d("Font typeface "+ fontType +" not found in assets.");
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /** A span that draws and measures the text it covers in getFontType(fontType). */
    protected static MetricAffectingSpan getFontSpan(String fontType) {
        // The typeface is resolved once, when the span is created. Both overrides use that one
        // captured value, so measured and drawn text match.
        final Typeface typeface = getFontType(fontType);
        return new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        };
    }

    /**
     * Reads the keyPaths object and styles the drawable. For
     * {"layer.cornerRadius":8,"layer.borderColor":"FF0000","layer.borderWidth":2.5}, it sets
     * radius 8 and a 2-pixel red stroke. A missing keyPaths is logged and leaves the drawable
     * unchanged, and other keys such as layer.masksToBounds are ignored.
     */
    public void applyKeyPaths(GradientDrawable gradientDrawable) {
        JSONObject object = null;
        Object color = null, width = null;
        try {
            object = super.getJSONrawValue().getJSONObject(kWTFactorKeyPaths);
            Iterator<?> keys = object.keys();
            // Corner radius is applied at once; the stroke needs both border color and width
            while (keys.hasNext()) {
                String key = ((String) keys.next());
                Object jsonElement = object.get(key);
                switch (key) {
                    case kWTFactorKeyCornerRadius:
                        // Passing through String.valueOf lets either a JSON number or a numeric
                        // string give the float radius.
                        gradientDrawable.setCornerRadius(Float.valueOf(String.valueOf(jsonElement)));
                        break;
                    case kWTFactorKeyBorderColor:
                        color = String.valueOf(jsonElement);
                        break;
                    case kWTFactorKeyBorderWidth:
                        width = jsonElement;
                        break;
                    default:
                        break;
                }
            }
            // The stroke is set only after the loop, once both color and width are known, because
            // key order in the JSON is not fixed. The width may be any JSON number (a fraction is
            // dropped) and the color is read as the factor's other colors, with or without "#".
            if (color != null && width != null) {
                gradientDrawable.setStroke(Float.valueOf(String.valueOf(width)).intValue(), colorConversion((String) color));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every key of every factor into one JSON object, in list order, so later factors
     * overwrite earlier ones. If A has {"text":"Hi","color":"000000"} and B has {"text":"Bye"},
     * the result has text "Bye" and color "000000", and mergeInfo's "text" points at B.
     */
    public static WTOptMultivariateFactor mergeFactors(ArrayList<WTOptFactor> factors, View viewContext)
    {
        if (factors == null)
            return null;
        // The private constructor skips setup, so the merged factor starts no downloads, keeps
        // both counters at 0 and has no cacheStatus or identifiers.
        WTOptMultivariateFactor mergedFactor = new WTOptMultivariateFactor();
        JSONObject mergedJson = new JSONObject();
        mergedFactor.mergeInfo = new HashMap<>();
        for(WTOptFactor  factor: factors) {
            for (Iterator<String> iter = factor.getJSONrawValue().keys(); iter.hasNext();) {
                try {
                    String key = iter.next();
                    mergedJson.put(key, factor.getJSONrawValue().get(key));
                    // Only properties that the given view type renders get a mergeInfo entry.
                    // Other keys are still merged into the JSON.
                    if (isViewContainsProperty(viewContext, key)) {
                        Map<String, Object> propertyInfo = new HashMap<>();
                        // Records the winning factor's own identifier and wtIdentifier, plus the
                        // project, test and experiment ids taken from its test.
                        propertyInfo.put("projectTypeID", factor.test.projectTypeId);
                        propertyInfo.put("factorID", factor.identifier);
                        propertyInfo.put("wtIdentifier", factor.wtIdentifier);
                        propertyInfo.put("property", key);
                        propertyInfo.put("projectID", factor.test.projectId);
                        propertyInfo.put("testID", factor.test.testId);
                        propertyInfo.put("experimentID", factor.test.experimentId);
                        mergedFactor.mergeInfo.put(key, propertyInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A single JSONException discards the whole merge and returns null.
                    return null;
                }
            }
        }
        // The raw value is assigned only after all factors are merged, so mergeInfo always
        // describes this JSON.
        mergedFactor.rawValue = mergedJson;
        return mergedFactor;
    }

    /**
     * Returns the map itself. It is null for factors not built by mergeFactors.
     */
    public Map<String, Map<String, Object>> getMergeInfo()
    {
        return mergeInfo;
    }

    /**
     * True only when the view is a WTOptButton, WTOptTextView or WTOptEditText and the key is one
     * of the listed top-level properties. "keyPaths", for example, is false even on a button.
     */
    private static boolean isViewContainsProperty(View viewContext,String value) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("buttonText");
        arrayList.add("backgroundColor");
        arrayList.add("font");
        arrayList.add("color");
        arrayList.add("buttonColor");
        arrayList.add("buttonImage");
        arrayList.add("buttonBackgroundImage");
        arrayList.add("baseAttributes");
        arrayList.add("textAlignment");
        arrayList.add("text");
        arrayList.add("placeholder");
        return (viewContext instanceof WTOptButton || viewContext instanceof WTOptTextView || viewContext instanceof WTOptEditText) && arrayList.contains(value);
    }

}
