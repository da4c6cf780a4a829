package com.calnenix.mobile.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Tracks activity lifecycle to reload optimize tests when the app returns from background and to
 * apply tests to views on each resume.
 */
class WTOptimizeActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static WTOptimizeActivityLifecycleCallbacks instance = null;
    /**
     * The wait step: passed to Thread.sleep and subtracted from the millisecond timeout.
     */
    final long kIntervalInMilliseconds = 100;
    private boolean pollServerTaskCompleted = false;

    private static Handler handler;

    private static boolean isFromBackground;
    private static boolean reloadPage = false;

    private static ArrayList<WTIOptimizeUIView> optimizeUIElements;

    private Stack<Activity> activities;

    WTOptimizeActivityLifecycleCallbacks() {
        activities = new Stack<Activity>();
    }

    public static WTOptimizeActivityLifecycleCallbacks getInstance() {
        if (instance == null) {
            // The lock is on the ActivityManager class, not this class, and the instance field is
            // not volatile.
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new WTOptimizeActivityLifecycleCallbacks();
                }
            }
        }
        return instance;
    }

    public Stack<Activity> getActivityStack() {
        return activities;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            activity.finish();
        }
    }

    public Activity getCurrentActivity() {
        // lastElement throws if the stack is empty; nothing in the lifecycle callbacks shown
        // pushes onto it.
        return activities.lastElement();
    }

    public void finishActivity() {
        finishActivity(activities.lastElement());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        WTApplication.setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Reset this flag so we can reuse the object
        pollServerTaskCompleted = false;

        // Get the optimize elements on this view. This resume keeps the list its own walk returned,
        // since a stopping activity's page-view thread may walk its views meanwhile.
        final ArrayList<WTIOptimizeUIView> uiElements = getOptimizeUIElements(activity.getWindow().getDecorView().getRootView(), true);

        // Set in onActivityStopped when the app went to background. The first resume afterwards
        // reloads tests; later resumes only apply the cached ones.
        if (isFromBackground) {
            // Coming back to the app, enable WTOptimizeManager
            if (WTOptimizeManager.isEnabled() == false) {
                WTOptimizeManager.enable();
            }

            final WTOptStore store = WTOptimizeManager.sharedManager().getStore();
            if (store == null) {
                return;
            }

            // Without optimize views here there is no handler, so the wait below messages no
            // handler of an earlier resume.
            handler = null;
            if (!uiElements.isEmpty()) {
                // Show the loading indicator
                WTApplication.showProgressIndicator(activity);

                handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        // Runs once the tests are cached or the wait timed out
                        if (store.areAllTempTestsCached() && pollServerTaskCompleted) {
                            // Poll server has run
                            store.updateOptimizeTestCacheStatuses();
                        } else {
                            // If the temp tests or the poll are not done, the activity is
                            // restarted unless the current cache is complete and the timeout has
                            // not passed.
                            if (!store.areAllTestsCached()) {
                                // Tests have not been cached, so start/reload the activity
                                startActivity(activity);
                                return;
                            }
                            if (store.hasTestsUpdateTimeoutPassed()) {
                                store.flushOptimizeTestCache();
                                startActivity(activity);
                                return;
                            }
                        }

                        // Run the test if we have them ready
                        for (WTIOptimizeUIView viewToOptimize : uiElements) {
                            viewToOptimize.applyTest();
                        }
                        // Dismiss the loading indicator
                        WTApplication.dismissProgressIndicator();
                    }
                };
            }

            // Force load test, so we can ran them on the screen
            updateTestTempCache(true);

            // Set by startActivity when the page was restarted. Clearing it here stops the
            // restarted activity from looping through another reload.
            if (reloadPage) {
                reloadPage = false;
                WTApplication.dismissProgressIndicator();
                isFromBackground = false;
            }
        } else {
            for (WTIOptimizeUIView viewToOptimize : uiElements) {
                viewToOptimize.applyTest();

                // Wraps the existing click listener so conversions are recorded while the original
                // handler still runs.
                if (viewToOptimize.hasConversions()) {
                    View view = (View)viewToOptimize;
                    View.OnClickListener originalHandler = WTOptimizeManager.getOnClickListener(view);

                    WTOnClickListener wtClickHandler = new WTOnClickListener(originalHandler);
                    view.setOnClickListener(wtClickHandler);
                }
            }
        }

        isFromBackground = false;
    }

    /**
     * Walks the view tree off the main thread into a list of its own, so the list that a resume
     * applies tests from is left alone.
     */
    private void sendPageViewEvent(final View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Get the optimize elements on this view
                ArrayList<WTIOptimizeUIView> uiElements = getOptimizeUIElements(view, true);

                WTOptimizeManager.sharedManager();
                if (WTOptimizeManager.isEnabled()) {
                    WTOptStore store = WTOptimizeManager.sharedManager().getStore();
                    if (!uiElements.isEmpty() && null != store && store.areAllTestsCached()) {
                        WTOptimizeManager.sharedManager().triggerEventForViewedOptimizeTests();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isAppInBackground(activity)) {
            // If we are leaving the app, enable WTOptimizeManager in case it is not
            if (WTOptimizeManager.isEnabled() == false) {
                WTOptimizeManager.enable();
            }
            WTOptStore store = WTOptimizeManager.sharedManager().getStore();
            // Promote temp to current only when every temp test arrived, so a partial download
            // never replaces a full cache.
            if (store != null && store.areAllTempTestsCached()) {
                // Once all test are ready in temp, flush all tests from current and then update the current cache
                // with the temp cache
                store.flushOptimizeTestCurrentCache();
                store.updateOptimizeTestCacheStatuses();
            }

            // Leaving the app; tests are reloaded when we come back
            isFromBackground = true;
            reloadPage = false;
        } else {
            isFromBackground = false;
        }

        WTApplication.setCurrentActivity(null);

        // Trigger event for each page view we are leaving
        sendPageViewEvent(activity.getWindow().getDecorView().getRootView());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WTApplication.dismissProgressIndicator();
        WTApplication.setCurrentActivity(null);
        if (activity != null) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Collects every optimize view under origView, depth first. The reinit flag is true only at
     * the root call; the recursive calls append to the same static list. Synchronized, so walks on
     * the main thread and the page-view thread each return their own list.
     */
    private static synchronized ArrayList<WTIOptimizeUIView> getOptimizeUIElements(View origView, boolean reinit) {
        if (reinit) {
            WTOptimizeActivityLifecycleCallbacks.optimizeUIElements = new ArrayList<WTIOptimizeUIView>();
        }

        if (origView instanceof WTIOptimizeUIView) {
            WTIOptimizeUIView view = (WTIOptimizeUIView)origView;
            WTOptimizeActivityLifecycleCallbacks.optimizeUIElements.add(view);
        }

        if (origView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) origView;
            for (int i=0; i<group.getChildCount(); i++) {
                getOptimizeUIElements(group.getChildAt(i), false);
            }
        }

        return WTOptimizeActivityLifecycleCallbacks.optimizeUIElements;
    }

    private void waitForTestsToCompleteOrTimeout() {
        long timeLeft = (Long)WTCoreConfigSetting.OPTIMIZE_TEST_LOADING_TIMEOUT_MILLISECONDS.getParsedValue();
        final WTOptStore store = WTOptimizeManager.sharedManager().getStore();
        if (store == null) {
            return; // store wasn't setup, return immediately
        }
        // if we still have time left and we aren't done then continue waiting
        while (1 < timeLeft && (!pollServerTaskCompleted || !store.areAllTempTestsCached())) {
            timeLeft -= kIntervalInMilliseconds;
            try {
                Thread.sleep(kIntervalInMilliseconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // If we got here, then either the poll server task has ended or we timed out
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    private void updateTestTempCache(boolean async) {
        // Enable optimize when we get into the app
        if (WTOptimizeManager.isEnabled() == false) {
            WTOptimizeManager.enable();
        }

        WTOptimizeManager mgr = WTOptimizeManager.sharedManager();

        WTTaskUpdateTestCache task = new WTTaskUpdateTestCache();
        task.cacheStatus = "temp";
        task.complete = new WTTaskUpdateTestCache.ICompletionCallback() {
            @Override
            public void allProjectsCompleted(WTOptTaskPollServer task, List<WTOptProject> projects, String cacheStatus) {
                // A null cacheStatus with non-null projects is the only signal that marks the poll
                // as done. Any other completion leaves the waiter to time out.
                if (cacheStatus == null && projects != null) {
                    pollServerTaskCompleted = true;
                }
            }

            @Override
            public void singleProjectCompleted(WTOptTaskPollServer task, WTOptProject project, String cacheStatus) {

            }
        };
        task.isManualCall = true;
        if (async) {
            mgr.getCollector().addTaskAsync(task);
        } else {
            try {
                task.runTask();
            } catch (Exception e) {
                WTCoreLog.e("Failed to run update test cache task: ", e);
            }
        }

        // Spawn a thread to wait for the server to reply for the tests being asked
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForTestsToCompleteOrTimeout();
            }
        }).start();
    }

    private boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On API levels above 13 the app counts as foreground if any foreground process lists its
        // package. If the process list is null or empty, it falls through and returns false,
        // meaning not in background.
        if (Build.VERSION.SDK_INT > 13) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses != null && runningProcesses.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
                return isInBackground;
            }
        } else {
            // Older API levels compare the package of the top task's activity with this app's
            // package.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (!taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                return isInBackground;
            }
        }
        return false;
    }

    /**
     * Relaunches the same activity class and finishes the current one, so optimize views are
     * rebuilt with the newly cached test values.
     */
    private void startActivity(Activity activity) {
        // Reload the activity in case, apply test need to be run to the new values that have just changed.
        Intent intent = new Intent(activity, activity.getClass());
        activity.startActivity(intent);
        activity.finish();

        reloadPage = true;
        // Dismiss the loading indicator
        WTApplication.dismissProgressIndicator();
    }
}
