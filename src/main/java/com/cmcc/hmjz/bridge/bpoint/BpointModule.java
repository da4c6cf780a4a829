/*
 * React Native module exposed to JavaScript as "BPoint" for tracking events. Both bridge methods
 * only log their arguments. onEventMap also copies the map into string values, but the copy is
 * then dropped. getInstance lazily keeps one shared module, though the public constructor can
 * still create others.
 */
package com.cmcc.hmjz.bridge.bpoint;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Bpoint
 * 大数据统计埋点 js 侧 接口
 */
public class BpointModule extends ReactContextBaseJavaModule {

    private static final String TAG = "BpointModule";
    private static BpointModule mInstance = null;
    private Context mContext;


    public static BpointModule getInstance(ReactApplicationContext context) {
        if (mInstance == null) {
            mInstance = new BpointModule(context);
        }
        return mInstance;
    }

    public BpointModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @ReactMethod
    public void onEvent(String buName, String eventName) {
        Log.d(TAG, "onEvent eventId = " + buName + ", eventLabel = " + eventName);
    }

    @ReactMethod
    public void onEventMap(String buName, String eventName, ReadableMap map) {
        Log.d(TAG, "onEventMap eventId = " + buName + ", eventLabel = " + eventName);
        // Any exception, for example from a null map, is caught and ignored, so JavaScript gets no
        // error.
        try {
            //使用ReadableMap中的toHashMap方法，把RN中的Map，转换成Java中的Map
            HashMap dataMap = map.toHashMap();
            Log.d(TAG, "onEventMap dataMap = " + dataMap);
            Map<String, String> eventLabelMap = new HashMap<>();
            Set<String> keys = dataMap.keySet();
            for (String key : keys) {
                // String.valueOf renders each value with toString, so a nested map becomes its
                // text form and null becomes "null".
                String value = String.valueOf(dataMap.get(key));
                eventLabelMap.put(key, value);
            }

        } catch (Exception e) {
        }

    }


    @Override
    public String getName() {
        return "BPoint";
    }
}
