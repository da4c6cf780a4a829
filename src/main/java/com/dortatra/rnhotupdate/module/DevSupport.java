/*
 * Contract for developer controls: reading and toggling multi-bundle debug mode, reloading JS, and
 * getting or setting the packager host. moduleName is the name JavaScript sees.
 */
package com.dortatra.rnhotupdate.module;

import com.facebook.react.bridge.Promise;

public interface DevSupport {
    String moduleName = "DevSupport";

    void getDevMode(Promise promise);
    void changeDevMode(boolean isDevMode,Promise promise);

    void debugReloadJS();

    void debugSetJsServerHost(String host, Promise promise);

    void debugGetJsServerHost(Promise promise);
}
