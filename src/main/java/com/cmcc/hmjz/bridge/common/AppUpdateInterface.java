/*
 * Update-check contract implemented by AppUpdate; its outcome is delivered through the Promise.
 */
package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.Promise;

public interface AppUpdateInterface {
    void appCheckUpdate(boolean checkIgnore, boolean isGray, String url, Promise promise);
}
