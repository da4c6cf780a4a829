package net.dortatra.app.sdk.utils;

/**
 * Log levels of the three Loggers (net.dortatra.app.sdk.utils, com.cmcc.hmjz.utils,
 * com.dortatra.rnhotupdate.page.utils).
 */
public enum LogLevel {
    /**
     * ordinal() follows this order; moving an entry changes any comparison based on it.
     */
    level_debug("调试"), level_warn("警告"), level_error("错误"), level_assert("断言");

    private final String cnName;

    LogLevel(String cnName) {
        this.cnName = cnName;
    }

    public String getCnName() {
        return cnName;
    }
}
