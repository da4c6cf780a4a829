/*
 * Common base for each payment channel. The constructor stores the caller's activity, the parsed
 * entity and the callback once. pay starts the payment, onCreate runs when PaymentActivity opens
 * for the flow, onCancel runs on back press, and onDestroy runs when PaySdk clears the payment.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;

import com.valrelio.payprod.entity.PayEntity;

/**
 * Description: 支付环境的基础类，所有支付方式都要实现改类，以保持统一
 */

public abstract class BasePay {

    /** 支付的activity引用*/
    protected Activity mActivity;
    /** 要进行支付的数据*/
    protected PayEntity mBody;
    /** 回调接口*/
    protected Callback mCallbak;

    /**
     * 构造函数
     * @param activity 调用方的activity引用
     * @param body 要支付的数据
     * @param callbak 回调接口
     */
    public BasePay(Activity activity, PayEntity body, Callback callbak){
        this.mActivity = activity;
        this.mBody = body;
        this.mCallbak = callbak;
    }

    public abstract boolean checkSupport(Activity activity);
    public abstract void pay();

    public abstract void onCreate(PaymentActivity target);
    public abstract void onCancel();
    public abstract void onDestroy();

    public Activity getActivity() {
        return mActivity;
    }

    public Callback getCallbak() {
        return mCallbak;
    }
}
