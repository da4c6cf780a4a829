/*
 * Records Optimize conversions for a clicked view and then passes the click on. The constructor
 * unwraps a listener that is already a WTOnClickListener. onClick looks up the shared manager and,
 * for views that implement WTIOptimizeUIView, reads the view's conversions from the store's
 * database. It sends one event per conversion and saves that test's control cookie. The original
 * listener runs last in every case.
 */
package com.calnenix.mobile.analytics;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an Optimize view's click listener: a click records a conversion event for each (click)
 * conversion point of the view's tests, keeps the test's control cookie, then runs the view's own
 * listener.
 */
class WTOnClickListener implements View.OnClickListener {
    private final View.OnClickListener originalListener;

    protected WTOnClickListener(View.OnClickListener originalListener) {
        // The inner listener of a wrapper is already unwrapped, so one level is enough; wrapping a
        // wrapped view again still records each conversion once per click.
        this.originalListener = originalListener instanceof WTOnClickListener
                ? ((WTOnClickListener) originalListener).originalListener : originalListener;
    }

    @Override
    public void onClick(View view) {
        WTOptimizeManager manager = WTOptimizeManager.sharedManager();
        // The manager is null until the collector starts; plain views and that case only run the
        // original listener.
        if (manager != null && view instanceof WTIOptimizeUIView) {
            WTOptStore store = manager.getStore();
            String wtIdentifier = ((WTIOptimizeUIView) view).getWtIdentifier();
            for (WTOptConversion conversion : store.getOptimizeDatabase().getConversionsForWtIdentifier(wtIdentifier)) {
                // Other conversion types are skipped here.
                if (conversion.conversionType != WTOptConversion.WTConversionType.WTConversionTypeNormal) {
                    continue;
                }
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("WT.opt_testAlias", conversion.testAlias);
                properties.put("WT.opt_wtIdentifier", wtIdentifier);
                WTOptTest test = store.optimizeTestForAlias(conversion.testAlias);
                // With no test stored for the alias, the event lacks the project, test and
                // experiment IDs.
                if (test != null) {
                    properties.put("WT.opt_projectID", String.valueOf(test.projectId));
                    properties.put("WT.opt_testID", String.valueOf(test.testId));
                    properties.put("WT.opt_experimentID", String.valueOf(test.experimentId));
                }
                manager.getCollector().onConversionEvent("/optimize/conversion", conversion.conversionPoint,
                        conversion.conversionIdentifier, properties, "optimize", conversion.testAlias);
                store.saveControlCookieForTestAlias(conversion.testAlias);
            }
        }
        // A view can be wrapped with no listener of its own.
        if (originalListener != null) {
            originalListener.onClick(view);
        }
    }
}
