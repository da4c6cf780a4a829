/*
 * Each location gets its own WTOptTaskPollServer, run directly on this thread, not queued. Stored
 * projects and all their tests are collected, and the locations that stored nothing are joined by
 * commas. After the loop, one WTOptTaskWaitForFactorDownloads over every collected test ends the
 * update.
 */
package com.calnenix.mobile.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls every wt_opt_project_locations entry into the cacheStatus cache, telling complete of each
 * project as it is stored, then of all of them once their factors are downloaded (with null, or
 * the failures, as the last argument).
 */
class WTTaskUpdateTestCache extends WTTask<Void> {
    /**
     * Passed to each poll as the cache its projects are stored under.
     */
    protected String cacheStatus = "current";
    protected ICompletionCallback complete;
    /** True when the app asked for the update (as both callers do); logged. */
    protected boolean isManualCall = false;

    protected interface ICompletionCallback {
        void singleProjectCompleted(WTOptTaskPollServer task, WTOptProject project, String cacheStatus);

        void allProjectsCompleted(WTOptTaskPollServer task, List<WTOptProject> projects, String cacheStatus);
    }

    @Override
    protected Void runTask() throws Exception {
        WTOptimizeManager manager = WTOptimizeManager.sharedManager();
        String locations = (String) manager.getConfig().getOptimizeValueForKey("wt_opt_project_locations");
        WTCoreLog.i("Updating the " + cacheStatus + " test cache" + (isManualCall ? " (asked by the app)" : ""));

        final List<WTOptProject> projects = new ArrayList<WTOptProject>();
        List<WTOptTest> tests = new ArrayList<WTOptTest>();
        String failed = null;
        WTOptTaskPollServer poll = null;
        // "home, shop  cart" polls home, shop and cart. A leading separator gives an empty first
        // entry, which the poll rejects and counts as failed.
        for (String location : locations.split("[,\\s]+")) {
            poll = new WTOptTaskPollServer(manager);
            poll.projectLocation = location;
            poll.cacheStatus = cacheStatus;
            WTOptProject project = null;
            try {
                // Calling runTask directly skips the poll's own cancel and disabled checks.
                // Catching here lets one failing location leave the rest polled.
                project = poll.runTask();
            } catch (Exception e) {
                WTCoreLog.e("Optimize poll of " + location + " failed", e);
            }
            if (project == null) {
                // With locations a and b failing, failed becomes "a,b", and failures below becomes
                // "failed: a,b".
                failed = (failed == null ? "" : failed + ",") + location;
            } else {
                projects.add(project);
                tests.addAll(project.tests);
            }
            if (complete != null) {
                // A failed location is reported too, with a null project.
                complete.singleProjectCompleted(poll, project, cacheStatus);
            }
        }

        // The completion gets the last location's poll.
        final WTOptTaskPollServer lastPoll = poll;
        final String failures = failed == null ? null : "failed: " + failed;
        WTOptTaskWaitForFactorDownloads wait = new WTOptTaskWaitForFactorDownloads();
        wait.tests = tests;
        // readyTests and response are ignored. The failure text, or null, goes in the argument
        // named cacheStatus.
        wait.downloadCompletion = new WTOptTaskWaitForFactorDownloads.ICompletionCallback() {
            @Override
            public void completeBlock(List<WTOptTest> readyTests, String response) {
                if (complete != null) {
                    complete.allProjectsCompleted(lastPoll, projects, failures);
                }
            }
        };
        wait.runTask();
        return null;
    }

    @Override
    protected boolean canBeDisabled() {
        return true;
    }
}
