/*
 * An app start hook plus an init that answers through a React Promise.
 */
package com.dortatra.app.module;

import com.facebook.react.bridge.Promise;

public interface AppBase {
    void appStart();

    void initTPNS(Promise promise);
}
