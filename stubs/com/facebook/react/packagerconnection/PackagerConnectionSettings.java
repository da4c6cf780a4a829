// Stand-in for React Native's host (not the published react-android): see README.
package com.facebook.react.packagerconnection;

public class PackagerConnectionSettings {
    private String mDebugServerHost;

    public String getDebugServerHost() {
        return mDebugServerHost;
    }

    public void setDebugServerHost(String host) {
        mDebugServerHost = host;
    }
}
