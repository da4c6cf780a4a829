// Stand-in for SoLoader (the served 0.10.5 fails under Robolectric: the app has no native library
// directory): see README. React Native's native libraries are not part of this host.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    /**
     * An empty body here; SoLoader's own init prepares native library loading.
     */
    public static void init(Context context, boolean nativeExopackage) {
    }
}
