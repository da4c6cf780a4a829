/*
 * Runs one in-app payment from a server order body and lists the payment channels this device can
 * use. getPaymentType adds the fixed, WeChat and Cmpay names, then finishes inside a UnionPay SE
 * query that may add device-pay names. pay validates the body, parses it into a PayEntity, asks
 * PayFactory for a BasePay, stores it in the static mPay and starts it. PaymentActivity reaches
 * the running payment through mPay. Outcomes reported through the wrapping callback go to the
 * caller first, then destroy the payment and clear mPay, so mPay holds at most the latest payment.
 */
package com.valrelio.payprod;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valrelio.payprod.config.UnionPayConfig;
import com.valrelio.payprod.util.Logger;
import com.valrelio.payprod.util.Preconditions;
import com.valrelio.payprod.entity.PayEntity;
import com.valrelio.payprod.logic.BasePay;
import com.valrelio.payprod.logic.Callback;
import com.valrelio.payprod.logic.PayFactory;
import com.valrelio.payprod.logic.PaymentTypeCallback;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 支付服务
 */

public final class PaySdk {

    /**
     * The running payment, shared with PaymentActivity. It is set in pay just before pay() starts
     * and reset to null by onDestory after an outcome is reported through the wrapper.
     */
    public static BasePay mPay;

    /**
     * 设置银联调试模式，不设置默认不开启
     *
     * @param debugMode true时银联使用"01"模式，否则使用"00"
     */
    public static void setUnionPayDebug(boolean debugMode) {
        // UnionPayPay reads this flag in its constructor, so it must be set before pay is called
        // to affect that payment.
        UnionPayConfig.debug = debugMode;
    }

    /**
     * Turns Logger output on or off; when false, Logger.log writes nothing.
     */
    public static void setDebug(boolean debug){
        Logger.debug = debug;
    }

    /**
     * 支付宝不做环境检查，直接返回true
     */
    public static final boolean checkAlipayUpport(Activity activity) {
        return true;
    }

    /**
     * Returns true without inspecting the device.
     */
    public static final boolean checkUnionUpport(Activity activity) {
        return true;
    }

    /**
     * 检查assets中是否存在data.bin
     */
    public static boolean checkDev(Activity activity) {
        boolean result = false;
        try {
            String fileName = "data.bin";
            // Only a successful open counts: a missing asset throws IOException, which is printed
            // and leaves result false.
            InputStream is = activity.getAssets().open(fileName);
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Throws NullPointerException for any null argument. Returns false when OrderStatusCode
     * differs from "014A17", and when the body is not JSON or lacks that key, which reports
     * "参数不全".
     */
    private static boolean checkParams(Activity activity, String paymentType, String body, Callback callback) {
        // These checks throw before any callback runs, so a null argument reaches the caller as an
        // exception, not as onError.
        Preconditions.checkNotNull(activity, "activity is null");
        Preconditions.checkNotNull(paymentType, "paymentType is null");
        Preconditions.checkNotNull(body, "body is null");
        Preconditions.checkNotNull(callback, "callback is null");

        boolean flag = true;
        try {
            JSONObject json = new JSONObject(body);
            // getString throws JSONException when the key is absent, which the catch turns into
            // 65539. For example, {"OrderStatusCode":"0000"} gives onError("65541",
            // "0000__服务器的错误，请找服务器").
            String code = json.getString("OrderStatusCode");
            if (!"014A17".equals(code)) {
                // The callback passed in from pay is the clearing wrapper, so this error also
                // resets mPay.
                callback.onError(String.valueOf(65541), code + "__服务器的错误，请找服务器");
                flag = false;
            }
        } catch (Exception e) {
            callback.onError(String.valueOf(65539), "参数不全");
            flag = false;
        }
        return flag;
    }

    private static final boolean checkWechatSupportAPI(Context context){
        // getWXAppSupportAPI reports the API level of the installed WeChat. A level below
        // Build.PAY_SUPPORTED_SDK_INT means WeChat is installed but cannot pay.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
            return true;
        } else {
            return false;
        }
    }

    public static void getPaymentType(Context context, final PaymentTypeCallback callback){

        // Alipay and UnionPay are listed without any check, consistent with the two check methods
        // above returning true.
        final List<String> types = new ArrayList<>();
        types.add("ALIPAY-APP");
        types.add("UNIONPAY-APP");
        //设备是否安装微信，true表示安装
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        if (api.isWXAppInstalled() && checkWechatSupportAPI(context)){
            types.add("WEIXIN-APP");
        }
        if (isCmpayAPPInstalled(context)){
            types.add("CMPAY-APP");
        }
        // The caller's onResult is called only from this query's result or error handler, after
        // the synchronous checks above have filled the list.
        UPPayAssistEx.getSEPayInfo(context, new UPQuerySEPayInfoCallback() {
            @Override
            public void onResult(String SEName, String seType, int cardNumbers, Bundle extraInfo) {
                Logger.log(String.format("获取手机pay-result>>> SEName: %s,seType: %s,cardNumbers: %s,", SEName, seType, cardNumbers));
                UnionPayConfig.SePayType[] values = UnionPayConfig.SePayType.values();
                for (UnionPayConfig.SePayType type : values){
                    // seType is matched case-insensitively against each SePayType. A device
                    // reporting "04" adds "UNIONPAY-HUAWEIPAY", and "33" adds both the VIVO and
                    // SMARTISAN names because they share that code.
                    if (seType.equalsIgnoreCase(type.getSeType())){
                        types.add(type.getSeName());
                    }
                }
                callback.onResult(types);
            }

            @Override
            public void onError(String SEName, String seType, String errorCode, String errorDesc) {
                Logger.log(String.format("获取手机pay-error>>> SEName: %s,seType: %s,errorCode: %s,errorDesc: %s,", SEName, seType, errorCode, errorDesc));
                // On a query error, the list keeps only the names gathered before the query.
                callback.onResult(types);
            }
        });
    }

    private static boolean isCmpayAPPInstalled(Context context){

        //检查是否存在移动APP
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // That exception is swallowed, so either of the two package names being present is
            // enough.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.cmcc.wallet", 0);
            if (info != null){
                return true;
            }
        }catch (PackageManager.NameNotFoundException e){}

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.cmcc.hebao", 0);
            if (info != null){
                return true;
            }
        }catch (PackageManager.NameNotFoundException e){}

        return false;
    }

    /**
     * Called after each outcome that goes through the clearing wrapper. For UnionPayPay, onDestroy
     * finishes PaymentActivity, and mPay is nulled even when it was already null.
     */
    private static final void onDestory() {
        if (mPay != null) {
            mPay.onDestroy();
        }
        mPay = null;
    }

    /**
     * 发起支付，body为服务端返回的下单数据
     *
     * @param activity 调用方的activity
     * @param paymentType 支付方式
     * @param body 服务端返回的数据
     * @param callback 回调接口
     */
    public static final void pay(Activity activity, final String paymentType, final String body, final Callback callback) {

        // The caller's method runs before onDestory, so the caller still sees PaySdk.mPay set
        // while handling the outcome.
        Callback clearingCallback = new Callback() {
            @Override
            public void onCancel() {
                callback.onCancel();
                onDestory();
            }

            @Override
            public void onError(String code, String desc) {
                callback.onError(code, desc);
                onDestory();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
                onDestory();
            }
        };

        if(!checkParams(activity, paymentType, body, clearingCallback)){
            return;
        }

        PayEntity entity = null;
        try {
            entity = PayEntity.parse(body);
            entity.setPayType(paymentType);
        } catch (Exception e) {
            callback.onError(String.valueOf(65539), "参数不全");
        }

        // parse returns null for a blank body, for a missing PayTrans, OrderStatusCode,
        // OrderStatusDesc or PayParams, and for an empty PayParams. This case is reported as 65539
        // through the wrapper.
        if (entity == null) {
            clearingCallback.onError(String.valueOf(65539), "参数不全");
            return;
        }

        // PayFactory returns null for an unrecognised type such as "ABC", which is reported as
        // 65538.
        BasePay pay = PayFactory.create(activity, entity, clearingCallback);
        if (pay == null) {
            clearingCallback.onError(String.valueOf(65538), "没有支付环境");
        } else {
            // mPay must be set before pay() because UnionPayPay.pay starts PaymentActivity, which
            // reads mPay in onCreate.
            mPay = pay;
            pay.pay();
        }

    }

}
