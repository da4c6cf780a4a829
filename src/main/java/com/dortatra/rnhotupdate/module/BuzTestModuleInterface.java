/*
 * Contract for the two methods BuzTestModule exposes to JavaScript.
 */
package com.dortatra.rnhotupdate.module;

import com.facebook.react.bridge.ReadableMap;

public interface BuzTestModuleInterface {
    void test(ReadableMap readableMap);

    void testA();
}
