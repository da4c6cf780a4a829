/*
 * Static logging helper that formats messages and writes them to Android Log under one shared TAG.
 * Every public entry point ends up in println. println drops output when printLog is off, uses the
 * caller's prefix or the level's name as a label, appends the caller's source position from
 * getPosition, and maps the level to Log.w, Log.d or Log.e. getPosition walks the current stack
 * and skips frames whose file name is in filterPosition, so the position points outside the
 * filtered files. The printLog and printNetLog flags are static state shared by all callers.
 */
package com.cmcc.hmjz.utils;

import android.util.Log;

import net.dortatra.app.sdk.utils.LogLevel;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * 日志打印
 */
public class Logger {


    public static LogLevel logLevel = LogLevel.level_debug;
    public static String TAG = "NativeLog";

    /**
     * Only netLog checks this flag, and netLog output is still dropped when printLog is off,
     * because println checks that flag too.
     */
    private static boolean printNetLog = true;

    private static boolean printLog = true;
    public static boolean isPrintNetLog() {
        return printNetLog;
    }

    public static void setPrintNetLog(boolean printNetLog) {
        Logger.printNetLog = printNetLog;
    }

    public static boolean isPrintLog() {
        return printLog;
    }

    public static void setPrintLog(boolean printLog) {
        Logger.printLog = printLog;
    }

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * File names whose stack frames getPosition skips; addPositionFilter lets a wrapper class add
     * its own file so positions point at the wrapper's caller.
     */
    private static Set<String> filterPosition = new HashSet<>();

    static {
        filterPosition.add("Logger.java");
    }

    /**
     * 打印网络日志
     */
    public static void netLog(String msg) {
        if (printNetLog) {
            println(LogLevel.level_debug, " NET ", msg);
        }
    }


    public static void d(String msg) {
        println(LogLevel.level_debug, null, msg);
    }

    public static void d(String tag, String msg) {
        println(LogLevel.level_debug, tag, msg);
    }

    /**
     * Like d, the i variants log at debug level and go to Log.d.
     */
    public static void i(String msg) {
        println(LogLevel.level_debug, null, msg);
    }

    public static void i(String tag, String msg) {
        println(LogLevel.level_debug, tag, msg);
    }

    public static void e(String msg) {
        println(LogLevel.level_error, null, msg);
    }

    public static void e(Throwable throwable) {
        println(LogLevel.level_error, null, Log.getStackTraceString(throwable));
    }

    public static void e(String tag, Throwable throwable) {
        println(LogLevel.level_error, tag, Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String msg) {
        println(LogLevel.level_error, tag, msg);
    }

    public static void println(LogLevel level, String prefix, String msg) {
        if (!printLog) return;//判断是否选择打印日志信息
        if (level == null) {
            level = LogLevel.level_debug;
        }
        // For example, a null prefix, a debug level and the message "hello" give "<level cnName> |
        // hello (Caller.java:42)".
        msg = String.format("%s | %s %s", prefix == null ? level.getCnName() : prefix, msg, getPosition());
        try {
            switch (level) {

                case level_warn:
                    Log.w(TAG, msg);
                    break;
                // Placing default before level_debug sends any level not listed here to Log.d.
                default:
                case level_debug:
                    Log.d(TAG, msg);
                    break;
                case level_error:
                case level_assert:
                    Log.e(TAG, msg);
                    break;
            }
        } catch (Exception e) {
            // If the Log call throws, the message is still printed on standard output, prefixed by
            // TAG.
            System.out.println(TAG + msg);
        }
    }

    public static void json(String prefix, Object obj) {
        d(prefix + "  " + JSON.toJSONString(obj));
    }

    public static void json(Object obj) {
        d(JSON.toJSONString(obj));
    }

    public static void trackInfo() {
        if (!printLog) {
            return;
        }
        // The captured trace also includes the frames of getStackTrace and trackInfo themselves.
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        d("tracks:-----------start---------------");
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement ste : stes) {
            sb.setLength(0);
            sb.append(ste.getClassName()).append(":").append(ste.getMethodName());
            sb.append("(").append(ste.getFileName()).append(":").append(ste.getLineNumber()).append(")");
            d(sb.toString());
        }
        d("tracks:-----------end---------------");
    }

    public static void addPositionFilter(String fileName) {
        filterPosition.add(fileName);
    }

    private static String getPosition() {
        if (printLog) {
            try {
                StringBuilder positionString = new StringBuilder();
                // The scan starts at a fixed stack depth, and each read takes a fresh stack trace.
                int index = 5;
                int length = Thread.currentThread().getStackTrace().length;
                StackTraceElement position = Thread.currentThread().getStackTrace()[index];
                // The loop stops at the first frame whose file is not filtered, or when index
                // reaches the stack length.
                while (index < length && filterPosition.contains(position.getFileName())) {
                    position = Thread.currentThread().getStackTrace()[index++];
                }
                // If the walk lands on a Thread.java frame, frame 4 is used instead.
                if ("Thread.java".equals(position.getFileName())) {
                    position = Thread.currentThread().getStackTrace()[4];
                }
                positionString.append("(").append(position.getFileName()).append(":").append(position.getLineNumber()).append(")");
                return positionString.toString();
            } catch (Exception ignore) {
            }
            // An empty string is returned when the stack walk fails, for example when an index is
            // past the end of the stack.
            return "";
        }
        return null;
    }
}
