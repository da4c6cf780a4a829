// Stand-in for React Native's host (not the published react-android): see README.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
