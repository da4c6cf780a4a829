/*
 * Process-wide stopwatch that logs, for each tagged checkpoint, the milliseconds elapsed since the
 * helper was created and since the previous log call.
 */
package com.dortatra.rnhotupdate.page.utils;

public class AppTimeHelper {
    private long appStartTime = 0;
    private long preTime = 0;

    /**
     * Created eagerly when the class is first used, so appStartTime marks that moment.
     */
    private static AppTimeHelper instance = new AppTimeHelper();

    private AppTimeHelper() {
        appStartTime = System.currentTimeMillis();
        preTime = appStartTime;
        Logger.addPositionFilter("AppTimeHelper.java");
    }

    public static long getAppStartTime() {
        return instance.appStartTime;
    }

    private static AppTimeHelper getInstance() {
        return instance;
    }

    public static void log(String flag) {
        AppTimeHelper helper = AppTimeHelper.getInstance();
        long curTime = System.currentTimeMillis();
        long costTime = (curTime - helper.appStartTime);
        long preCostTime = (curTime - helper.preTime);
        helper.preTime = curTime;
        // Example: created at 1000, previous log at 1300, now 1500 gives "CostTime   500|200   ms
        // flag".
        Logger.d("Native AppTimeHelper", String.format("CostTime %5s|%-5s ms  %s", costTime,preCostTime,flag));
    }
}
