// Stand-in for React Native's host (not the published react-android): see README.
package com.facebook.react.devsupport;

import com.facebook.react.modules.debug.interfaces.DeveloperSettings;
import com.facebook.react.packagerconnection.PackagerConnectionSettings;

public class DevInternalSettings implements DeveloperSettings {
    private final PackagerConnectionSettings mPackagerConnectionSettings = new PackagerConnectionSettings();

    public PackagerConnectionSettings getPackagerConnectionSettings() {
        return mPackagerConnectionSettings;
    }
}
