/*
 * React Native module "AnalyticsModule" that forwards JavaScript analytics events to Umeng's
 * MobclickAgent and to CalnenixDataCollector. Each bridge method flattens the ReadableMap into a
 * Map of strings before handing it on. Only the three methods marked @ReactMethod are reachable
 * from JavaScript; the remaining interface hooks have empty bodies. getInstance caches one lazily
 * built module.
 */
package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDataCollector;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * umeng 统计
 */
public class AnalyticsModule extends ReactContextBaseJavaModule implements AnalyticsModuleInterface {
    private static final String TAG = AnalyticsModule.class.getSimpleName();
    private static AnalyticsModule mInstance = null;
    /**
     * Passed to MobclickAgent.onEvent as the context for Umeng events.
     */
    private ReactApplicationContext mContext;

    public static AnalyticsModule getInstance(ReactApplicationContext context) {
        if (mInstance == null) {
            mInstance = new AnalyticsModule(context);
        }

        return mInstance;
    }

    public AnalyticsModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onPageStart(String pageName) {

    }

    @Override
    public void onPageEnd(String pageName) {

    }

    @Override
    public void onBuzStart(int type) {

    }

    @Override
    public void onBuzEnd(int type) {

    }

    @Override
    public void onEventWithMap(String eventString, ReadableMap reactMap) {

    }
    @Override
    @ReactMethod
    public void onUmengEvent(String eventString, ReadableMap reactMap) {
        // Unlike the Calnenix methods, this is not wrapped in try/catch, so a null map or an SDK
        // exception propagates to the bridge.
        Map umengData = reactMap.toHashMap();
        Map<String, String> eventLabelMap = new HashMap<>();
        Set<String> keys = umengData.keySet();
        for (String key : keys) {
            // React Native numbers arrive as Double, so {count: 3} is sent as "3.0", and a null
            // value becomes the text "null".
            String value = String.valueOf(umengData.get(key));
            eventLabelMap.put(key, value);
        }
        //添加友盟统计,在RN中调用Android层的原生方法，注意需要调用super(reactContext);构造上下文对象
        MobclickAgent.onEvent(mContext, eventString, eventLabelMap);
    }

    @Override
    @ReactMethod
    public void onCalnenixCustomEvent(String tag, String affiliation, ReadableMap reactMap) {
        try {
            HashMap dataMap = reactMap.toHashMap();
            Map<String, String> eventLabelMap = new HashMap<>();
            Set<String> keys = dataMap.keySet();
            for (String key : keys) {
                String value = String.valueOf(dataMap.get(key));
                eventLabelMap.put(key, value);
            }
            // Exceptions from the conversion or the collector are swallowed, so a failed event is
            // silently dropped.
            CalnenixDataCollector.getInstance().onCustomEvent(tag, affiliation, eventLabelMap);
        } catch (Exception e) {

        }
    }

    @Override
    @ReactMethod
    public void onCalnenixButtonClick(String tag, String affiliation, String sectionId, ReadableMap reactMap) {
        try {
            HashMap dataMap = reactMap.toHashMap();
            Map<String, String> eventLabelMap = new HashMap<>();
            Set<String> keys = dataMap.keySet();
            for (String key : keys) {
                String value = String.valueOf(dataMap.get(key));
                eventLabelMap.put(key, value);
            }
            // Works the same as the custom event, with sectionId forwarded as an extra argument.
            CalnenixDataCollector.getInstance().onButtonClick(tag, affiliation, sectionId,eventLabelMap);
        } catch (Exception e) {

        }
    }
    @Override
    public String getName() {
        return "AnalyticsModule";
    }
}
