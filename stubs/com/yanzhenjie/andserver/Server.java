// Stand-in for AndServer 1.x (com.yanzhenjie:andserver; the served 1.0.2 lacks AssetsWebsite and
// HttpRequestParser): see README.
package com.yanzhenjie.andserver;

/**
 * A local HTTP server made by AndServer.createServer().
 */
public interface Server {

    /** Binds the port and serves; does nothing while running. */
    void start();

    /** Closes the port; start() serves again. */
    void stop();

    boolean isRunning();

    interface Listener {
        void onStarted();

        void onStopped();

        void onError(Exception e);
    }
}
