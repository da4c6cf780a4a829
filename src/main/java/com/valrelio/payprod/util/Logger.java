package com.valrelio.payprod.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Description: 日志类
 */

public class Logger {

    public static String tag = "";
    public static boolean debug = false;

    /**
     * Index 4 of the stack skips getStackTrace, buildTag, log and the thread frame, which reaches
     * the caller of Logger.log. Calling buildTag from any other depth tags the wrong frame.
     */
    private static String buildTag(){
        StackTraceElement e = Thread.currentThread().getStackTrace()[4];
        String className = e.getClassName();
        // lastIndexOf gives -1 for a class without a package, so substring(0) keeps the whole
        // name.
        int beginIndex = className.lastIndexOf(".");
        className = className.substring(beginIndex + 1);
        String logTag = String.format("PaySDK:%s.%s(L:%d)", className, e.getMethodName(), e.getLineNumber());
        if (!TextUtils.isEmpty(tag)){
            logTag = tag + ":" +logTag;
        }
        return logTag;
    }

    public static void log(String message){
        // With debug off the stack is never walked, so a disabled log costs only the call.
        if (debug){
            Log.d(buildTag(), message);
        }
    }

}
