/*
 * Sends a named event with a payload to React Native JavaScript through the device event emitter
 * of the current React context, which it gets from the app's React host.
 */
package com.cmcc.hmjz.utils;

import com.alibaba.fastjson.JSON;
import com.cmcc.hmjz.AppContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 发送事件到RN 客户端
 */
public class RNEvent {

    public static void emit(String eventName, Object params) {
        // A null payload is sent as an empty string.
        params = params == null ? "" : params;
        ReactContext reactContext = AppContext.getReactApplication().getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        } else {
            // With no React context the event is not sent; only a debug line is logged.
            net.dortatra.app.sdk.utils.Logger.d(" RNEvent.emit " + eventName + ":" + JSON.toJSONString(params) + " fail");
        }
    }
}
