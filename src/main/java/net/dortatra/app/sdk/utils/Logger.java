/*
 * Static logger that prefixes each message with a tag (or the level's getCnName) and appends the
 * caller's "(File.java:line)". It then sends the text to Android Log by level. printLog gates all
 * output, and printNetLog and printMqttLog also gate netLog and mqttLog. getPosition walks the
 * current stack and skips frames whose file is in filterPosition. json serializes with fastjson
 * and logs at debug.
 */
package net.dortatra.app.sdk.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * 日志.
 */
public class Logger {
    public static LogLevel logLevel = LogLevel.level_debug;
    public static String TAG = "NativeLog";
    /**
     * Network logging starts on, MQTT logging off, and general logging on; each can be switched at
     * runtime through its setter.
     */
    private static boolean printNetLog = true;
    private static boolean printMqttLog = false;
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

    public static boolean isPrintMqttLog() {
        return printMqttLog;
    }

    public static void setPrintMqttLog(boolean printMqttLog) {
        Logger.printMqttLog = printMqttLog;
    }

    /**
     * Declared but never used.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static void netLog(String message) {
        if (printNetLog) {
            println(LogLevel.level_debug, " NET ", message);
        }
    }

    public static void d(String message) {
        println(LogLevel.level_debug, null, message);
    }

    public static void mqttLog(String tag, String message) {
        if (printMqttLog) {
            println(LogLevel.level_debug, tag, message);
        }
    }

    public static void d(String tag, String message) {
        println(LogLevel.level_debug, tag, message);
    }

    public static void e(String message) {
        println(LogLevel.level_error, null, message);
    }

    public static void e(String tag, String message) {
        println(LogLevel.level_error, tag, message);
    }

    /**
     * A null level is treated as debug. Warn goes to Log.w, error and assert go to Log.e, and
     * every other level goes to Log.d, always under TAG.
     */
    public static void println(LogLevel level, String tag, String message) {
        if (!printLog) {
            return;
        }

        if (level == null) {
            level = LogLevel.level_debug;
        }
        String ext = String.format("%s | %s %s", tag == null ? level.getCnName() : tag, message, getPosition());
        try {
            switch (level) {
                case level_warn:
                    Log.w(TAG, ext);

                    break;
                case level_error:
                case level_assert:
                    Log.e(TAG, ext);
                    break;
                default:
                    Log.d(TAG, ext);
                    break;
            }
        }catch (Exception e)
        {
            // Falls back to standard output when android.util.Log throws, as it can off-device,
            // for example in local JVM tests.
            System.out.println(TAG + ext);
        }
    }

    public static void json(String tag, Object data) {
        Logger.d(tag + " " + JSON.toJSONString(data));
    }

    public static void json(Object data) {
        Logger.d( JSON.toJSONString(data));
    }

    /**
     * Logs every frame of the current stack at debug level as "class:method(file:line)", between
     * start and end marker lines.
     */
    public static void trackInfo() {
        if (!printLog) {
            return;
        }
        StackTraceElement tracks[] = Thread.currentThread().getStackTrace();
        d("tracks:-----------start---------------");
        for (StackTraceElement track : tracks) {
            String mthodDetails = track.getClassName() + ":" + track.getMethodName();
            d(mthodDetails + "(" + track.getFileName() + ":" + track.getLineNumber() + ")");
        }
        d("tracks:-----------end---------------");
    }

    /**
     * Holds file names whose frames getPosition passes over. Logger.java is preloaded so the
     * logger's own frames are skipped; addPositionFilter lets wrapper classes hide their own
     * frames as well.
     */
    private static Set<String> filterPosition = new HashSet<String>();

    static {
        filterPosition.add("Logger.java");
    }

    public static void addPositionFilter(String positionFilterfileName) {
        filterPosition.add(positionFilterfileName);
    }

    private static String getPosition() {
        if (!printLog) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            // Starts a few frames in, past the stack-capture and logging calls. The loop below
            // then moves forward while the frame's file is still filtered.
            int fileLineIndex = 5;
            StackTraceElement ste = Thread.currentThread().getStackTrace()[fileLineIndex];
            int stackLength = Thread.currentThread().getStackTrace().length;
            // Stops at the first frame from an unfiltered file, or at the stack's end, which
            // leaves ste on the last frame checked.
            for (; fileLineIndex < stackLength && filterPosition.contains(ste.getFileName()); fileLineIndex++) {
                ste = Thread.currentThread().getStackTrace()[fileLineIndex];
            }
            // If the walk ended in the thread's base frame, falls back to the fixed frame 4.
            if ("Thread.java".equals(ste.getFileName())) {
                ste = Thread.currentThread().getStackTrace()[4];
            }

            return builder.append("(").append(ste.getFileName()).append(":").append(ste.getLineNumber()).append(")").toString();
        } catch (Exception e) {

        }
        // Any exception, such as a stack shorter than the starting index, leaves the position
        // empty instead of failing the log call.
        return "";
    }
}
