/*
 * Provides one React Native method, registered under the name NBLockPswModule, that gets an
 * integer from PassGen.generatePwd for the given device password, IMEI, index, cookie and UTC
 * seconds. It returns the integer to JavaScript as a string in a map under "password". Any
 * exception is turned into a Generate_Exception rejection.
 */
package com.cmcc.hmjz.bridge.common;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.pass.PassGen;

public class NBLockPswModule extends ReactContextBaseJavaModule {

    private static final String TAG = "NBLockPswModule";
    public NBLockPswModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void generateTempPsw(String devPassword, String imei, int tempIdx,
                                  int cookie, int timeUtcSecs, Promise promise) {
        Log.e(TAG, "generateTempPsw: imei="+imei+",tempIndex="+tempIdx+",timeUtcSecs="+timeUtcSecs);
        try {
            PassGen passGen = new PassGen();
            int generatePwd = passGen.generatePwd(devPassword, imei, tempIdx, cookie, timeUtcSecs);
            StringBuilder pwd = new StringBuilder(generatePwd + "");
            // 不足6位时在前面补0
            int insertSize = 6 - pwd.length();
            for(int i=0;i<insertSize;i++){
                pwd.insert(0, "0");
            }
            Log.i(TAG, "psw generated");
            WritableMap data = Arguments.createMap();
            data.putString("password", pwd.toString());
            promise.resolve(data);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "generate failed:"+e.getMessage());
            promise.reject("Generate_Exception", "generate temp password failed");

        }
    }

    @Override
    public String getName() {
        return TAG;
    }
}
