/*
 * Bridges a payment SDK to JavaScript as the native module "CmccPaySDK". startPay hands the
 * current activity, payment type and body to PaySdk.pay and turns its callbacks into one map that
 * resolves the caller's promise. checkHebao and checkWeiXinInstalled resolve {installed: boolean}
 * using PayConstant.isAppExist. The constructor turns off the SDK's debug modes before any payment
 * starts.
 */
package com.cmcc.hmjz.bridge.pay;

import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.utils.Logger;
import com.valrelio.payprod.PaySdk;
import com.valrelio.payprod.logic.Callback;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class CmccPaySDK extends ReactContextBaseJavaModule implements CmccPaySDKInterface {

    /**
     * Cleared at the start of each startPay and set by the first callback to settle the promise,
     * so later callbacks for the same payment are ignored.
     */
    private boolean mIsSdkCallbacked;

    public CmccPaySDK(ReactApplicationContext reactContext) {
        super(reactContext);
        PaySdk.setDebug(false);
        PaySdk.setUnionPayDebug(false);
    }

    @Override
    public String getName() {
        return "CmccPaySDK";
    }

    @Override
    @ReactMethod
    public void startPay(final String type, String body, final Promise promise) {
        Logger.d("startPay type: " + type);
        Logger.d("startPay body: " + body);
        // One map per payment, filled only by the callback that settles the promise.
        final WritableMap writableMap = Arguments.createMap();
        mIsSdkCallbacked = false;
        PaySdk.pay(getCurrentActivity(), type, body, new Callback() {
            @Override
            public void onSuccess() {
                Logger.d("startPay onSuccess...");
                // For example, if onCancel arrives after onSuccess, this return keeps the map and
                // promise as onSuccess left them.
                if (mIsSdkCallbacked) return;
                writableMap.putString(PayConstant.PAY_CB_STATUS, PayConstant.PAY_CB_SUCCESS);
                promise.resolve(writableMap);
                mIsSdkCallbacked = true;
            }

            @Override
            public void onCancel() {
                Logger.d("startPay onCancel...");
                if (mIsSdkCallbacked) return;
                writableMap.putString(PayConstant.PAY_CB_STATUS, PayConstant.PAY_CB_CANCEL);
                promise.resolve(writableMap);
                mIsSdkCallbacked = true;
            }

            @Override
            public void onError(String code, String msg) {
                Logger.e("startPay onError...code = " + code + ", msg = " + msg);
                if (mIsSdkCallbacked) return;
                writableMap.putString(PayConstant.PAY_CB_STATUS, PayConstant.PAY_CB_FAILED);
                writableMap.putString("code", code);
                writableMap.putString("msg", msg);
                // Failure resolves rather than rejects, so JavaScript tells the outcomes apart by
                // the "status" value ("-1" here), with "code" and "msg" added.
                promise.resolve(writableMap);
                mIsSdkCallbacked = true;
            }
        });
    }

    @Override
    @ReactMethod
    public void checkHebao(Promise promise) {
        boolean installed = PayConstant.isAppExist(AppContext.getContext(), PayConstant.PKGNAME_HEBAO);

        WritableMap map = Arguments.createMap();
        map.putBoolean("installed", installed);
        promise.resolve(map);
    }

    @Override
    @ReactMethod
    public void checkWeiXinInstalled(Promise promise) {
        boolean installed = PayConstant.isAppExist(AppContext.getContext(), PayConstant.PKGNAME_WECHAT);

        WritableMap map = Arguments.createMap();
        map.putBoolean("installed", installed);
        promise.resolve(map);
    }
}
