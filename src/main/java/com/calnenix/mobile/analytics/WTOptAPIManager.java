package com.calnenix.mobile.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages the background polling of the optimize server for tests.
 */
class WTOptAPIManager
{
    /**
     * A Timer cannot be rescheduled, so any change of interval means cancelling it and creating a
     * new one.
     */
    private Timer optimizePollerTimer;
    private boolean pollerIsRunning;
    private WTConfig config;
    private List<String> projectLocationList;


    protected WTOptAPIManager(WTConfig config)
    {
        this.config = config;

        // Reacts only to the interval and project-location settings. Any other change is ignored.
        config.addObserver(new Observer()
        {
            @Override
            public void update(Observable o, Object arg)
            {
                WTCoreConfigSetting receivedConfigSetting = (WTCoreConfigSetting) arg;

                if (receivedConfigSetting == WTCoreConfigSetting.OPTIMIZE_POLL_INTERVAL_MILLISECONDS
                        || receivedConfigSetting == WTCoreConfigSetting.OPTIMIZE_PROJECT_LOCATIONS)
                {
                    // A stopped poller stays stopped. The new values are read when resume() next
                    // runs.
                    if (pollerIsRunning)
                    {
                        // Reestablish timer and purge stale timers
                        pausePolling();
                        resumePolling();
                    }
                }
            }
        });

        projectLocationList = new ArrayList<String>();
    }

    // region Polling code

    /**
     Pauses the background task that polls the optimize server
     */
    private void pausePolling()
    {
        // This expects a live timer. pause() guards the call with pollerIsRunning.
        optimizePollerTimer.cancel();
        optimizePollerTimer.purge();
        optimizePollerTimer = null;
        pollerIsRunning = false;
    }

    /**
     Resumes polling the server in the background
     */
    private void resumePolling()
    {
        optimizePollerTimer = new Timer();
        // A delay of 0 makes the first poll happen at once, then repeat at the configured
        // interval.
        optimizePollerTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                pollServer();
            }
        }, 0, Long.valueOf( (String) config.getOptimizeValueForKey("wt_opt_poll_interval_millis")));

        pollerIsRunning = true;
        WTCoreLog.i("Polling for tests resumed");
    }

    /**
     Pauses polling of the server for offers in the background. To resume, call resume()
     <b>IMPORTANT NOTE</b>: Calling pause() fully pauses the polling. No further tests will be fetched until resume() again.
     */
    protected void pause()
    {
        if (pollerIsRunning)
        {
            pausePolling();
        }
    }

    /**
     Resumes polling of the server for offers. Called after pause()
     <b>IMPORTANT NOTE</b>: Calling pause() fully pauses the polling. No further tests will be fetched until resume() again.
     */
    protected void resume()
    {
        if (!pollerIsRunning)
        {
            resumePolling();
        }
    }

    private void pollServer()
    {
        // Stop the polling task if all temp tests have been cached
        WTOptimizeManager.enable();
        // Runs on the timer thread. When it stops polling, it cancels the same timer it is running
        // on.
        if (WTOptimizeManager.isEnabled()
                && WTOptimizeManager.sharedManager().getStore().areAllTempTestsCached())
        {
            pausePolling();
        }
        else
        {
            WTOptimizeManager.enable();
            // getInstance() returns null until a context is set, so this relies on the collector
            // already existing.
            String accountGUID = WTDataCollector.getInstance().getConfigValue("wt_opt_account_guid");

            // Only poll when an account GUID is set and the poller is running
            if (accountGUID != null && accountGUID.length() != 0 && pollerIsRunning)
            {
                String projectLocations = (String) config.getOptimizeValueForKey("wt_opt_project_locations");

                // Commas and whitespace both separate entries. For example, "a, b c" gives "a",
                // "b" and "c". A leading separator produces an empty first entry.
                String[] locations = projectLocations.split("[,\\s]+");

                // The temp cache is flushed once, before the poll tasks are queued, so no location's
                // flush wipes the tests an earlier location's poll has stored.
                WTOptimizeManager.sharedManager().getStore().flushOptimizeTestTempCache();
                for (String location : locations)
                {
                    WTOptTaskPollServer taskPollServer = new WTOptTaskPollServer(WTOptimizeManager.sharedManager());
                    taskPollServer.projectLocation = location;
                    taskPollServer.cacheStatus = "temp"; // Poll for all temp offers
                    // Poll tasks go onto the collector's single-thread queue, so they run in
                    // location order.
                    WTOptimizeManager.sharedManager().getCollector().addTaskAsync(taskPollServer);
                }
            }
        }
    }

    protected Timer getOptimizePollerTimer()
    {
        return optimizePollerTimer;
    }
    // endregion
}
