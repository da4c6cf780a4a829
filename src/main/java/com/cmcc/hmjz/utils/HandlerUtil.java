/*
 * Posts runnables to the main looper so callers on any thread can run work on the main thread, at
 * once or after a delay. One instance is created lazily with double-checked locking on the class.
 */
package com.cmcc.hmjz.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private static final String TAG = "HandlerUtil";

    private static HandlerUtil mInstance;

    /**
     * Static but assigned only in the private constructor, so delay and run need an instance from
     * getInstance.
     */
    private static Handler mHandler;

    /**
     * 构造函数
     */
    private HandlerUtil() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取处理器实例
     *
     * @return HandlerUtil 单例
     */
    public static HandlerUtil getInstance() {
        if (mInstance == null) {
            synchronized (HandlerUtil.class) {
                if (mInstance == null) {
                    mInstance = new HandlerUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 延时运行runnable
     *
     * @param runnable 需要运行的runnable
     * @param delayMil 延时单位ms
     */
    public void delay(Runnable runnable, long delayMil) {
        mHandler.postDelayed(runnable, delayMil);
    }

    /**
     * 直接运行runnable
     *
     * @param runnable 需要运行的runnable
     */
    public void run(Runnable runnable) {
        mHandler.post(runnable);
    }
}
