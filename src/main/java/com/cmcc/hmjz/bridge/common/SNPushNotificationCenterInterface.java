/*
 * Lists the four promise-based push calls that SNPushNotificationCenter exposes to JS.
 */
package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.Promise;

public interface SNPushNotificationCenterInterface {

    void register(Promise promise);
    void ungister(Promise promise);
    void getAPNsPushData(Promise promise);
    void getAPNSDeviceToken(Promise promise);
}
