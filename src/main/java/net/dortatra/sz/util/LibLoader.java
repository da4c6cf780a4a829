/*
 * Loads the native player library once through a shared singleton, either from a replacement .so
 * copied into the app cache directory or from the bundled "swmobileplayer" library, then runs the
 * native LibInit with a log level. setOutSoFilePath must be called before load for a replacement
 * to be used; both paths live in static fields seen by every caller. load uses log level 1 when a
 * switch file exists on external storage, otherwise LOG_LEVEL. If loading or init throws, isInit
 * stays false, so a later load call tries again.
 */
package net.dortatra.sz.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 所有native初始化工作,由此开始
 */
public class LibLoader {
    private static final String TAG = "LibLoader";

    //debug 开关文件，如果该文件被创建，则打开日志
    private static final String DEBUG_SWITCH_FILE_NAME = "/mnt/sdcard/iot/open_debug";

    /**
     * 默认日志级别
     */
    public static final int LOG_LEVEL = 2;

    /**
     * Created eagerly when the class loads, so getLoader never returns null.
     */
    private static LibLoader loader = new LibLoader();

    //外部so文件路径
    private static String DEBUG_SO_FILE_NAME = null;
    //外部so文件拷贝到该路径后再加载
    private static String OUT_SO_FILE_PATH = null;

    /**
     * True only after a library loaded and LibInit returned without throwing; read and written
     * inside the synchronized load.
     */
    private boolean isInit = false;

    public static LibLoader getLoader() {
        return loader;
    }

    /**
     * 供外部设置，如果有该变量，说明外部需要更换so库
     * 需要在load()方法之前调用
     *
     * @param debugSoPath
     */
    public void setOutSoFilePath(String debugSoPath,Context context) {
        // With no context neither static path changes, so load keeps whatever was set before, or
        // the bundled library.
        if (context == null) {
            Log.w(TAG, "setOutSoFilePath: context == null  return ");
            return;
        }
        DEBUG_SO_FILE_NAME = debugSoPath;
        // The copy target is a fixed file name in the cache directory, so each replacement
        // overwrites the previous copy.
        OUT_SO_FILE_PATH = context.getCacheDir() + "/libswmobileplayer.so";

        Log.i(TAG, "setOutSoFilePath: " + OUT_SO_FILE_PATH);
    }

    /**
     * 初始化libswmobileplayer动态库
     */
    public synchronized boolean load() {
        // Once initialised, later calls return true at once without reloading or rerunning
        // LibInit.
        if (!isInit) {
            try {
                Log.i(TAG,"loadLibrary: sdkversion = " + Build.VERSION.SDK_INT);
                //开始时直接先检查是不是有外部库
                String otherSoPath = getOtherSoPath();
                //如果不为空，在需要使用外部库
                if (otherSoPath != null) {
                    Log.i(TAG, "load: use other so " + otherSoPath);
                    // System.load takes a full file path, unlike loadLibrary, which takes the bare
                    // library name.
                    System.load(otherSoPath);
                } else {
                    Log.i(TAG, "load: use default so ");
                    System.loadLibrary("swmobileplayer");
                }

                // Set before LibInit runs; if LibInit throws an UnsatisfiedLinkError, the catch
                // below resets it.
                isInit = true;
                if (checkIsOpenDebug()) {
                    Log.i(TAG, "load: use debug log level");
                    LibInit(1);
                } else {
                    Log.i(TAG, "load: use default log level " + LOG_LEVEL);
                    LibInit(LOG_LEVEL);
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
                // Leaving this false lets the next load call retry from the start.
                isInit = false;
            }
        }
        return isInit;
    }

    /**
     * 内存信息，目前返回空字符串
     *
     * @param activity
     * @return 空字符串
     */
    public String memoryStatus(Context activity) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * 如果检查到需要加载外部库，拷贝到OUT_SO_FILE_PATH中
     *
     * @return 返回路径，为空不需要使用外部so
     */
    private String getOtherSoPath() {
        // Both null and "" mean no replacement library was requested.
        if (TextUtils.isEmpty(DEBUG_SO_FILE_NAME)) {
            Log.w(TAG, "getOtherSoPath: DEBUG_SO_FILE_NAME == null not need load other so");
            return null;
        }
        //先检测外部so文件是否存在

        File debugSoFile = new File(DEBUG_SO_FILE_NAME);
        if (debugSoFile.exists()) {
            String outSoFileName = OUT_SO_FILE_PATH;
            Log.i(TAG, "getOtherSoPath: copy start: " + outSoFileName);
            if (outSoFileName == null) {
                Log.w(TAG, "getOtherSoPath: outSoPath == null return ");
                return null;
            }
            File outSoFile = new File(outSoFileName);
            //拷贝到指定目录
            nioTransferCopy(debugSoFile, outSoFile);
            // Only logs whether the target exists; the path is returned either way.
            Log.i(TAG, "getOtherSoPath: copy end result = " + (outSoFile.exists() ? "true" : "false"));
            return outSoFileName;
        } else {
            return null;
        }
    }

    /**
     * Only the file's presence matters; its contents are never read.
     */
    private boolean checkIsOpenDebug() {
        File debug = new File(DEBUG_SWITCH_FILE_NAME);
        return debug.exists();
    }

    /**
     * 使用NIO 方式进行文件拷贝
     *
     * @param src
     * @param dst
     */
    private void nioTransferCopy(File src, File dst) {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        FileChannel in = null, out = null;
        FileInputStream finSrc = null;
        FileOutputStream foutDst = null;

        try {
            //得到对应的文件通道
            finSrc = new FileInputStream(src);
            in = finSrc.getChannel();
            foutDst = new FileOutputStream(dst);
            out = foutDst.getChannel();
            //连接两个通道，并且从in通道读取，然后写入out通道
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            // Copy errors are only printed; the caller sees the outcome just through the logged
            // existence check.
            e.printStackTrace();
        } finally {
            try {
                if (finSrc != null)
                    finSrc.close();
                if (in != null)
                    in.close();
                if (foutDst != null)
                    foutDst.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the log level chosen in load; its int result is not used there.
     */
    private native int LibInit(int loglevel);
}
