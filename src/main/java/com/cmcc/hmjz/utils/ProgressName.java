/*
 * Gets the name of the current process. On API 28 and above it reads Application.getProcessName().
 * On older versions it searches ActivityManager's list of running processes for this pid.
 */
package com.cmcc.hmjz.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

public class ProgressName {
    /**
     * 获取进程名称
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // 28及以上直接通过Application获取进程名称
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return getAppNameByPID(context, pid);
    }

    /**
     * 获取进程名称
     */
    private static String getAppNameByPID(Context context, int pid) {
        // 利用Activity Manager获取进程列表,找到pid对应的进程名称
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        // An empty string is returned when no running process has this pid.
        return "";
    }
}
