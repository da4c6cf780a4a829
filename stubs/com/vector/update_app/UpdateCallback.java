// Stand-in for update-app (com.vector.update_app): the check's outcome, on the main thread.
package com.vector.update_app;

public class UpdateCallback {
    /**
     * This stub returns an empty bean, so isUpdate() is false; update-app's default reads the
     * server's JSON.
     */
    protected UpdateAppBean parseJson(String json) {
        return new UpdateAppBean();
    }

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
    }

    protected void noNewApp(String error) {
    }
}
