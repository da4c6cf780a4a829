// Stand-in for React Native's host (not the published react-android): see README.
package com.facebook.react.devsupport;

import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

public interface DevSupportManager {
    void handleReloadJS();

    DeveloperSettings getDevSettings();
}
