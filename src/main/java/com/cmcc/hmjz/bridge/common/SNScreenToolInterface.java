/*
 * Declares a single call that turns the screen idle timer off or on.
 */
package com.cmcc.hmjz.bridge.common;

public interface SNScreenToolInterface {

    void setIdleTimerDisabled(boolean disabled);
}
