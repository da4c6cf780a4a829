/*
 * Declares the two diagnostic calls TestModule exposes to JS.
 */
package com.cmcc.hmjz.bridge.common;

import com.facebook.react.bridge.ReadableMap;

public interface TestModuleInterface {
    void testA();
    void test(ReadableMap params);
}
