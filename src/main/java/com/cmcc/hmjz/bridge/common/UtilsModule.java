/*
 * Exposes a set of device helpers to React Native JavaScript under the module name UtilsAndroid:
 * app version, process exit, Wi-Fi settings, MAC address, muting the music stream, soft-keyboard
 * mode and listeners, hiding the keyboard, and reading the request token. The constructor stores
 * the React context in a static field. Once an instance exists, the static sendEvent overloads use
 * it to push events to JavaScript from anywhere. Before that, or while no catalyst instance is
 * active, they drop the event silently. Results go back through a Promise, except the MAC address,
 * which is sent as a macAddress event. Mute and keyboard-listener state live in instance fields
 * that persist across calls.
 */
package com.cmcc.hmjz.bridge.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cmcc.hmjz.utils.KeyBoardListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import net.dortatra.app.sdk.net.SWHttpRequest;

public class UtilsModule extends ReactContextBaseJavaModule {
    private static final String TAG = "UtilsModule";
    /**
     * Static so the sendEvent helpers can reach JavaScript without an instance; each new module
     * instance overwrites it with its own context, so the latest one wins.
     */
    private static ReactApplicationContext mContext;
    /**
     * Music-stream volume saved by the last mute, or the volume last restored; 0 means none is
     * known, which makes unmute fall back to half the maximum.
     */
    private int mLastVolume = 0;
    /**
     * Set together with mOnGlobalLayoutListener by addKeyBoardListener and cleared together by
     * removeKeyBoardListener; the layout listener is the handle needed to detach this listener
     * later.
     */
    KeyBoardListener mKeyBoardListener;
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return "UtilsAndroid";
    }

    /**
     * True only when called on the thread that owns the main looper; Looper.myLooper() is null on
     * threads without a looper, so those compare false.
     */
    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    /**
     * Written from JavaScript through setIsApplicationActive and static so other native code can
     * read it; starts as true.
     */
    public static boolean isApplicationActive = true;


    @ReactMethod
    public void killApp() {
        // Ends the current process at once, without finishing activities or sending anything back
        // to JavaScript.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * 获取当前环境版本号
     **/
    @ReactMethod
    public void getApplicationVersion(Promise promise) {
        // Stays empty if the package lookup fails, so the promise then resolves with an empty
        // string instead of rejecting.
        String version = "";
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            Log.i(TAG, "getApplicationVersion: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        promise.resolve(version);
    }

    @ReactMethod
    public void enterWifiSetting() {
        Intent wifiSettingIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // Starting an activity from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        wifiSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(wifiSettingIntent);
    }


    /**
     * 获取手机Mac地址
     */
    @SuppressLint("HardwareIds")
    @ReactMethod
    public void getMacAddress() {
        Log.i(TAG, "getMacAddress");
        try {
            // Only the interface named wlan0 is read. Nothing is sent if no such interface exists,
            // if it has no hardware address, or if enumeration throws.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon; for example, bytes
                    // 0x0A, 0xFF give 0A:FF: before the trailing colon is removed.
                    res1.append(String.format("%02X:", b)); // 强制大写
                }

                // Drops the trailing colon; the length check covers an empty address array.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                Log.i(TAG, "mac 地址:" + res1.toString());
                sendEvent("macAddress", res1.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 静音
     */
    @ReactMethod
    public void setMuted(boolean isMuted, Promise promise) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG, "setMuted: isMuted = " + isMuted + " mLastVolume = " + mLastVolume);
        if (isMuted) {
            if (audioManager != null) {
                // Remembers the current volume so a later unmute can restore it; FLAG_SHOW_UI
                // shows the system volume bar while the level changes.
                mLastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            }
        } else {
            // 获取最大音量的一半
            int desiredVolume = mLastVolume == 0 ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2 : mLastVolume;
            // Example: with nothing saved and a maximum of 15, unmute sets 15 / 2 = 7 by integer
            // division. That value is stored, so a second unmute without a mute in between reuses
            // 7.
            mLastVolume = desiredVolume;
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, AudioManager.FLAG_SHOW_UI);
            }
        }

        // Resolves true in every case, including when no audio service was returned.
        promise.resolve(true);
    }


    // 发送通知给前端的方法
    public static void sendEvent(String eventName, WritableMap value) {
        // Events are dropped, not queued, when no context has been stored yet or the JavaScript
        // runtime is not running.
        if (mContext == null || !mContext.hasActiveCatalystInstance()) {
            return;
        }

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, value);
    }

    /**
     * Same guard and emit as the map overload, for a plain string payload; the double, boolean and
     * array variants below follow the same pattern.
     */
    public static void sendEvent(String eventName, String value) {
        if (mContext == null || !mContext.hasActiveCatalystInstance()) {
            return;
        }

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, value);
    }

    public static void sendEvent(String eventName, double value) {
        if (mContext == null || !mContext.hasActiveCatalystInstance()) {
            return;
        }

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, value);
    }

    public static void sendEvent(String eventName, boolean value) {
        if (mContext == null || !mContext.hasActiveCatalystInstance()) {
            return;
        }

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, value);
    }

    public static void sendArrayEvent(String eventName, WritableArray value) {
        if (mContext == null || !mContext.hasActiveCatalystInstance()) {
            return;
        }

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, value);
    }

    /**
     * 记录APP是否在运行中
     */
    @ReactMethod
    public void setIsApplicationActive(boolean isActive) {
        Log.i(TAG, "setIsApplicationActive: isActive = " + isActive);
        // Only records the flag; nothing in this module reads it back.
        isApplicationActive = isActive;
    }


    /**
     * 设置软件盘模式
     *
     * @param type ADJUST_PAN or ADJUST_RESIZE
     */
    @ReactMethod
    public void requestSoftInputMode(final String type, Promise promise) {
        // Rejects at once when no activity is in front, since the soft input mode belongs to an
        // activity window.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("fail", "no current activity");
            return;
        }
        // Window changes run on the UI thread, so the promise is settled inside the posted
        // runnable, after the mode has been applied.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case "ADJUST_PAN":
                        //层叠，窗口不会因为软软键盘弹出来而不可见
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        break;
                    case "ADJUST_RESIZE":
                        //高度撑开，若键盘被遮挡输入框则，会自适应窗口位置
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        break;
                    default:
                        // An unknown type rejects; the window is left as it was.
                        promise.reject("fail", new IllegalStateException("Unexpected value: " + type));
                        return;
                }
                promise.resolve(true);
            }
        });
    }


    @ReactMethod
    public void addKeyBoardListener() {
        if (getCurrentActivity() == null) {
            return;
        }
        // Detaches any earlier listener first, so repeated calls do not leave two listeners
        // attached.
        removeKeyBoardListener();
        mKeyBoardListener = new KeyBoardListener(getCurrentActivity());
        mOnGlobalLayoutListener = mKeyBoardListener.addListener();
    }


    @ReactMethod
    public void removeKeyBoardListener() {
        // Touches no view when no listener is attached; both fields are cleared either way.
        if (mKeyBoardListener != null && mOnGlobalLayoutListener != null) {
            mKeyBoardListener.removeListener(mOnGlobalLayoutListener);
        }
        mKeyBoardListener = null;
        mOnGlobalLayoutListener = null;
    }

    /**
     * 获取token
     */
    @ReactMethod
    public void getUserToken(Promise promise){
        WritableMap writableMap = Arguments.createMap();
        // Concatenating with an empty string turns a null token into the text null instead of
        // leaving the key unset.
        writableMap.putString("token",""+ SWHttpRequest.token);
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void hideKeyboard() {
        if (getCurrentActivity() == null) {
            return;
        }
        // 获取输入法管理器
        InputMethodManager imm = (InputMethodManager)
                getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 获取当前 Activity 的 根 View
        View rootView = getCurrentActivity().getWindow().peekDecorView();

        // peekDecorView returns null when the window has no decor view yet; in that case there is
        // no token and the keyboard is left alone.
        if (rootView != null) {
            // 核心操作：通过 WindowToken 关闭键盘
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
}
