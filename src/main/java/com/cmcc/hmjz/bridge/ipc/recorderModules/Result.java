package com.cmcc.hmjz.bridge.ipc.recorderModules;

/**
 * Callback passed to RecorderPlugin.onStartRecord; SNIpcRecorderModule settles the JavaScript
 * caller's promise from it.
 */
public interface Result {
    /**
     * Handles a successful result of the invocation.
     *
     * @param result a result value.
     */
    void success(Object result);

    /**
     * Handles the case where an error was detected by the handler.
     *
     * @param errorCode    an error code String.
     * @param errorMessage a human-readable error message String.
     * @param errorDetails an error details Object.
     */
    void error(String errorCode, String errorMessage, Object errorDetails);

    /** Handles the case where the requested method is not implemented. */
    void notImplemented();
}
