/*
 * Exposes audio recording to JavaScript as the native module "IpcRecorderModule". startRecorder
 * passes the target path to a shared RecorderPlugin and adapts its Result callback to the caller's
 * promise. stopRecorder tells the same plugin to stop. The plugin lives in a static field that is
 * created lazily, so every module instance and the static getter use one recorder.
 */
package com.cmcc.hmjz.bridge.ipc.recorderModules;

import android.content.Context;

import com.cmcc.hmjz.utils.Logger;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.iot.recorderModules.RecorderPlugin;

public class SNIpcRecorderModule extends ReactContextBaseJavaModule implements SNIpcRecorderModuleInterface {

    private static final String TAG = SNIpcRecorderModule.class.getSimpleName();

    /**
     * Null until the first getRecorderPlugin call; after that the shown code never replaces it.
     */
    static RecorderPlugin recorderPlugin = null;

    public SNIpcRecorderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        getRecorderPlugin(reactContext);
    }

    /**
     * Only the context from the first call reaches the RecorderPlugin constructor; later callers
     * get the existing plugin and their context is ignored.
     */
    public static RecorderPlugin getRecorderPlugin(Context context) {
        if (recorderPlugin == null) {
            recorderPlugin = new RecorderPlugin(context);
        }
        return recorderPlugin;
    }

    @Override
    @ReactMethod
    public void startRecorder(String filePath, String type, Promise promise) {
        recorderPlugin = getRecorderPlugin(getReactApplicationContext());
        // The promise is settled by the recorder: resolved with the recording's path once it has
        // ended, rejected when it failed or a newer start replaced it.
        recorderPlugin.onStartRecord(filePath, new Result() {
            @Override
            public void success(Object result) {
                Logger.d(TAG, "startRecorder success");
                promise.resolve(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Logger.d(TAG, "startRecorder error");
                promise.reject(errorCode, errorMessage);
            }

            @Override
            public void notImplemented() {
                Logger.d(TAG, "startRecorder notImplemented");
            }
        });
    }

    @Override
    @ReactMethod
    public void stopRecorder(Promise promise) {
        getRecorderPlugin(getReactApplicationContext()).onStopRecord();
        // Resolves with an empty string as soon as onStopRecord returns, without waiting on any
        // outcome from the recorder.
        promise.resolve("");
    }

    @Override
    public String getName() {
        // This name is the key JavaScript looks the module up by; it matches the interface's
        // moduleName constant.
        return "IpcRecorderModule";
    }
}
