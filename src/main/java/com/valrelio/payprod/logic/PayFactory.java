/*
 * Chooses the BasePay subclass from the entity's payType. A type that matches none of the branches
 * returns null.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;

import com.valrelio.payprod.entity.PayEntity;

/**
 * Description: 支付处理类的工厂
 */

public class PayFactory {

    public static BasePay create(Activity activity, PayEntity body, Callback callback){
        BasePay pay = null;
        String type = body.getPayType();
        if ("ALIPAY-APP".equals(type)){
            pay = new AlipayPay(activity, body, callback);
        }else if (type.contains("UNIONPAY-")){
            pay = new UnionPayPay(activity, body, callback);
        }else if ("WEIXIN-APP".equals(type)){
            pay = new WeChatPay(activity, body, callback);
        }else if ("CMPAY-APP".equals(type)){
            pay = new CmpayPay(activity, body, callback);
        }

        return pay;

    }
}
