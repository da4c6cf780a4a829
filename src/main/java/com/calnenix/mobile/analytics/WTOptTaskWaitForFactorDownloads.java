package com.calnenix.mobile.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

//
//    Take a list of Tests and wait for all underlying Factors to complete downloading.
//

class WTOptTaskWaitForFactorDownloads extends WTTask<Void> implements Observer {

    /**
     * Counts factors not yet ready; reaching zero fires the completion once.
     */
    private boolean isCancelled = false;
    private List<WTOptFactor> waitingFor = new ArrayList<WTOptFactor>();
    private int waitingForCount = 0;
    protected List<WTOptTest> tests = null;
    protected ICompletionCallback downloadCompletion = null;

    protected interface ICompletionCallback {
        void completeBlock(List<WTOptTest> test, String response);
    }

    protected WTOptTaskWaitForFactorDownloads() {
    }

    protected void cancelTask() {
        super.cancelTask();
        isCancelled = true;
    }

    @Override
    protected boolean canBeDisabled() {
        return true;
    }

    /**
     * Subscribes to every unready factor; if none exist it completes at once, otherwise update()
     * completes when the last one turns ready.
     */
    protected Void runTask() throws Exception {
        if (isCancelled) {
            // Nothing to do
            return null;
        }

        //  Find all the factors we need to wait on, and subscribe to find out when they are ready.
        if (tests != null) {
            for (WTOptTest test : tests) {
                for (WTOptFactor f : test.factors) {
                    if (!f.isReady()) {
                        waitingForCount++;
                        waitingFor.add(f);
                        f.addObserver(this);
                    }
                }
            }
        }
        if (waitingForCount == 0) {
            if (downloadCompletion != null) {
                // Nothing to wait on. Say we are done.
                downloadCompletion.completeBlock(tests, null);
            }
            completeOperation();
        }
        return null;
    }

    /**
     * The notification data, not obs, is taken as the factor, so factors must pass themselves.
     * Notifications that are not ready are ignored; each ready one lowers the count by one, so
     * repeated ready notices from one factor would count twice.
     */
    public void update(Observable obs, Object data) {
        WTOptFactor factor = (WTOptFactor) data;
        if (factor.isReady()) {
            factor.deleteObserver(this);
            waitingFor.remove(factor);
            if (--waitingForCount == 0) {
                if (downloadCompletion != null) {
                    // All done.
                    downloadCompletion.completeBlock(tests, null);
                }
                completeOperation();
            }
        }
    }

    /**
     * Unsubscribes from any factors still observed.
     */
    private void completeOperation() {
        // Say we are done here.
        for (WTOptFactor factor : waitingFor) {
            factor.deleteObserver(this);
        }
        return;
    }
}
