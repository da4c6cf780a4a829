package com.calnenix.mobile.analytics;

import java.util.concurrent.Callable;

/**
 * A unit of the SDK's work: run on the collector's queue (as a Callable, whose value the Future
 * holds), on a thread (as a Runnable) or directly through runTask. A cancelled task does nothing;
 * one that can be disabled does nothing while wt_dc_enabled is false.
 */
abstract class WTTask<T> implements Callable<T>, Runnable {
    /**
     * The field is volatile, so a cancel from another thread is seen by call. A task that is
     * already running is not stopped.
     */
    private volatile boolean cancelled = false;

    protected abstract T runTask() throws Exception;

    /** True for tasks that are skipped while the SDK is disabled. */
    protected boolean canBeDisabled() {
        return false;
    }

    protected void cancelTask() {
        cancelled = true;
    }

    @Override
    public T call() throws Exception {
        if (cancelled) {
            return null;
        }
        if (canBeDisabled() && !(Boolean) WTCoreConfigSetting.ENABLED.getParsedValue()) {
            WTCoreLog.d(getClass().getSimpleName() + " skipped: the SDK is disabled");
            return null;
        }
        try {
            return runTask();
        } catch (Exception e) {
            WTCoreLog.e(getClass().getSimpleName() + " failed", e);
            // The exception is rethrown so a Future sees the failure. run() swallows it, since it
            // is already logged here.
            throw e;
        }
    }

    @Override
    public void run() {
        try {
            call();
        } catch (Exception e) {
            // logged by call
        }
    }
}
