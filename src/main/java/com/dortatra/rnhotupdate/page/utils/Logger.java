/*
 * Static logging utility that sends every message through one println method. That method builds
 * the text "tag | message (File.java:line)" and writes it to Android Log under the shared TAG, at
 * a priority picked by level. The printLog switch gates all output; net logs also need
 * printNetLog. The caller's position comes from walking the current thread's stack and skipping
 * frames whose file is in the filter set. That set starts with Logger.java and grows through
 * addPositionFilter.
 */
package com.dortatra.rnhotupdate.page.utils;

import android.util.Log;

import net.dortatra.app.sdk.utils.LogLevel;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * 自定义日志类，输出到控制台并附带调用位置
 */

public class Logger {
    public static LogLevel logLevel = LogLevel.level_debug; // 日志等级
    public static String TAG = "NativeLog";
    private static boolean printNetLog = true;
    private static boolean printLog = true;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * File names whose stack frames are passed over when finding the caller; Logger.java is added
     * at class load so the logger's own frames are not reported as the position.
     */
    private static Set<String> filterPosition = new HashSet<>();

    static {
        filterPosition.add("Logger.java");
    }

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


    /**
     * 打印网络请求的日志
     */
    public static void netLog(String msg) {
        // Both switches must be on: a net log is dropped here when printNetLog is false, and again
        // inside println when printLog is false.
        if (printNetLog) {
            println(LogLevel.level_debug, " NET ", msg);
        }
    }

    /**
     * 打印调试日志
     */
    public static void d(String msg) {
        println(LogLevel.level_debug, null, msg);
    }

    public static void d(String tag, String msg) {
        println(LogLevel.level_debug, tag, msg);
    }

    /**
     * 打印调试信息
     */
    public static void i(String msg) {
        println(LogLevel.level_debug, null, msg);
    }

    public static void i(String tag, String msg) {
        println(LogLevel.level_debug, tag, msg);
    }

    /**
     * 打印错误信息
     */
    public static void e(String msg) {
        println(LogLevel.level_error, null, msg);
    }

    /**
     * 打印错误信息
     */
    public static void e(Throwable th) {
        // The throwable becomes its full stack-trace text, so the logged message spans several
        // lines.
        println(LogLevel.level_error, null, Log.getStackTraceString(th));
    }

    /**
     * 打印错误信息
     */
    public static void e(String tag, Throwable th) {
        println(LogLevel.level_error, tag, Log.getStackTraceString(th));
    }

    /**
     * 打印错误信息
     */
    public static void e(String tag, String msg) {
        println(LogLevel.level_error, tag, msg);
    }

    public static void println(LogLevel level, String tag, String msg) {
        // Checked first so a disabled logger skips the stack walk that getPosition performs.
        if (!printLog) {
            return;
        }
        if (level == null) {
            level = LogLevel.level_debug;
        }
        // A null tag is replaced by the level's getCnName, so the one-argument d, i and e still
        // show a label before the bar.
        if (tag == null) {
            tag = level.getCnName();
        }
        // For example, tag "DB", msg "opened" and position "(Main.java:42)" give "DB | opened
        // (Main.java:42)"; the per-call tag lives inside the text, while Android always sees TAG.
        String msg1 = String.format("%s | %s %s",
                tag,
                msg,
                getPosition()
        );

        try {
            switch (level) {
                case level_debug:
                    Log.d(TAG, msg1);
                    break;
                case level_warn:
                    Log.w(TAG, msg1);
                    break;
                case level_error:
                // Assert shares the error priority, and any level not listed is written at debug
                // priority.
                case level_assert:
                    Log.e(TAG, msg1);
                    break;
                default:
                    Log.d(TAG, msg1);
            }
        } catch (Exception e) {
            // Falls back to standard output when the Android log call throws, so a message is not
            // lost in that case.
            System.out.println(TAG + msg1);
        }
    }

    public static void trackInfo() {
        if (printLog) {
            // Logs every frame of the current stack, including this method and getStackTrace
            // itself, one debug line per frame between start and end markers; each line also gets
            // its own position suffix.
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            d("tracks:-----------start---------------");
            for (StackTraceElement st : sts) {
                String fun = st.getClassName() + ":" + st.getMethodName();
                d(fun + "(" + st.getFileName() + ":" + st.getLineNumber() + ")");
            }
            d("tracks:-----------end---------------");
        }
    }

    public static void addPositionFilter(String fileName) {
        // Add a wrapper's file name so its frames are skipped and the wrapper's caller is
        // reported; repeats are absorbed by the set.
        filterPosition.add(fileName);
    }

    private static String getPosition() {
        if (printLog) {
            try {
                StringBuilder sb = new StringBuilder();
                int startIndex = 5;
                StackTraceElement[] traces = Thread.currentThread().getStackTrace();
                int length = traces.length;
                // Any exception in the walk, such as an index past the end of a short stack, is
                // caught below and yields the empty string.
                StackTraceElement element = traces[startIndex];
                // 跳过过滤列表中文件的栈帧，找到实际调用位置
                while (startIndex < length && filterPosition.contains(element.getFileName())) {
                    element = Thread.currentThread().getStackTrace()[startIndex];
                    ++startIndex;
                }
                // If the walk ends on a Thread.java frame, the fixed shallower frame at index 4 is
                // used instead.
                if ("Thread.java".equals(element.getFileName())) {
                    element = Thread.currentThread().getStackTrace()[4];
                }
                // Produces text such as "(Main.java:42)".
                sb.append("(")
                        .append(element.getFileName())
                        .append(":")
                        .append(element.getLineNumber())
                        .append(")");
                return sb.toString();
            } catch (Exception e) {

            }
            return "";

        }
        return null;
    }

    public static void json(Object msg) {
    }

    public static void json(String tag, Object msg) {
    }
}
