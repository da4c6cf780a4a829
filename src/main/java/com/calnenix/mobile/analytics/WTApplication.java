package com.calnenix.mobile.analytics;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The activity in front (for the Optimize callbacks) and the progress indicator shown over it
 * while tests load.
 */
class WTApplication {
    private static Activity currentActivity;
    private static ProgressDialog progressIndicator;

    protected static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @SuppressWarnings("deprecation")
    protected static synchronized void showProgressIndicator(Activity activity) {
        // Any earlier indicator is dismissed first, so at most one is ever shown.
        dismissProgressIndicator();
        // The indicator is indeterminate, with no title and no message.
        progressIndicator = ProgressDialog.show(activity, null, null, true);
    }

    protected static synchronized void dismissProgressIndicator() {
        if (progressIndicator != null) {
            progressIndicator.dismiss();
            progressIndicator = null;
        }
    }
}
