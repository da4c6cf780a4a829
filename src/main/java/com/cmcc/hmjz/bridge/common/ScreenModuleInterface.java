package com.cmcc.hmjz.bridge.common;

/**
 * Implemented by ScreenModule, which exports setIdleTimerDisabled to JS.
 */
public interface ScreenModuleInterface {
    /**
     * 防止屏幕保护
     * @param bol  TRUE, FALSE
     */
    void setIdleTimerDisabled(boolean bol);
}
