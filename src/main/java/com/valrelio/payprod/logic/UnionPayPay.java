/*
 * Runs a UnionPay payment. pay opens PaymentActivity, whose onCreate calls back here to start the
 * UnionPay plugin with the transaction number from the params string. The device-pay code is
 * chosen when payType names a SePayType. The activity is held weakly so that onDestroy can finish
 * it once PaySdk clears the payment.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;
import android.content.Intent;

import com.valrelio.payprod.config.UnionPayConfig;
import com.valrelio.payprod.util.Logger;
import com.valrelio.payprod.entity.PayEntity;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;

/**
 * Description: 银联支付
 */

public class UnionPayPay extends BasePay {

    private String payMode;
    private WeakReference<PaymentActivity> activityRef;

    public UnionPayPay(Activity activity, PayEntity body, Callback callbak) {
        super(activity, body, callbak);
        // The mode is fixed when the object is built, so "01" applies only if
        // setUnionPayDebug(true) ran before pay.
        payMode = UnionPayConfig.debug ? "01" : "00";
    }

    @Override
    public boolean checkSupport(Activity activity) {
        return true;
    }

    @Override
    public void pay() {
        //银联直接转到activity去启动
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    public void onCreate(PaymentActivity target) {

        // Drops the first three characters, so params "tn=12345" gives "12345".
        String tn = mBody.getParams().substring(3);
        Logger.log("tn>>>" +tn);

        activityRef = new WeakReference<>(target);
        String payType = null;
        // Names are distinct, so at most one matches. For example, "UNIONPAY-HUAWEIPAY" selects
        // "04", while "UNIONPAY-APP" matches none and uses startPay.
        for (UnionPayConfig.SePayType type: UnionPayConfig.SePayType.values()){
            if (mBody.getPayType().equalsIgnoreCase(type.getSeName())){
                payType = type.getSeType();
            }
        }
        if (payType == null) {
            UPPayAssistEx.startPay(target, null, null, tn.trim(), payMode);
        } else {
            UPPayAssistEx.startSEPay(target,null,null,tn.trim(),payMode, payType);
        }

    }

    @Override
    public void onCancel() {
        if (mCallbak != null){
            mCallbak.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        // Finishes PaymentActivity if it is still alive, then drops the reference.
        if (activityRef != null && activityRef.get() != null){
            activityRef.get().finish();
        }
        activityRef = null;
    }
}
