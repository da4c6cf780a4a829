/*
 * Exposes a module named ToastUtil that shows a message through ToastUtil.show on the main thread,
 * calling it directly when already there and posting it otherwise.
 */
package com.cmcc.hmjz.bridge.common;

import android.os.Handler;
import android.os.Looper;

import com.cmcc.hmjz.utils.ToastUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ToastUtilBridge extends ReactContextBaseJavaModule {

    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    Handler handler=new Handler(Looper.getMainLooper());

    public ToastUtilBridge(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void toast(final String msg,final int time){
        // Compares the calling thread's looper with the main looper; on the main thread the toast
        // is shown synchronously.
        if (isOnMainThread()){
            ToastUtil.show(getReactApplicationContext(), msg);
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(getReactApplicationContext(), msg);
                }
            });
        }
    }

    //判断当前线程是否为主线程
    public static boolean isOnMainThread() {
        //  判断Looper.myLooper()是否为UI线程的Looper
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public String getName() {
        return "ToastUtil";
    }
}
