/*
 * Hosts the UnionPay flow, and the WeChat flow when launched with the WECHAT_TYPE extra, for the
 * payment in PaySdk.mPay. On creation it hands itself to the payment's onCreate. UnionPay results
 * arrive in onActivityResult and are mapped onto the payment's callback. Back press forwards a
 * cancel to the payment.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrelio.payprod.PaySdk;

/**
 * Description: 支付中转Activity
 */

public class PaymentActivity extends Activity {

    public void goBack(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isWechatFlow() || isUnionPayFlow()){
            // mPay is non-null here, because both flow checks return false when it is null.
            PaySdk.mPay.onCreate(this);
        }

    }

    private boolean isUnionPayFlow(){
        if (PaySdk.mPay == null){
            return false;
        }

        return PaySdk.mPay instanceof UnionPayPay;
    }

    private boolean isWechatFlow(){

        if (PaySdk.mPay == null){
            return false;
        }

        boolean isWeChatPay = PaySdk.mPay instanceof WeChatPay;
        // A WeChatPay payment counts as this flow only when the intent carries the WECHAT_TYPE
        // extra.
        return isWeChatPay && getIntent().hasExtra("WECHAT_TYPE");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isUnionPayFlow()){
            handleResult(data);
        }
    }

    private void handleResult(Intent data){
        // 前置校验
        if (PaySdk.mPay == null){
            return;
        }

        if(data == null){
            PaySdk.mPay.getCallbak().onError(String.valueOf(65540), "支付失败");
            return;
        }
        // The result is read from the pay_result extra. Only "success", "fail" and "cancel"
        // (case-insensitive) trigger a callback, and any other value reports nothing.
        String str = data.getExtras().getString("pay_result");

        if(str.equalsIgnoreCase("success")){
            PaySdk.mPay.getCallbak().onSuccess();
        }else if(str.equalsIgnoreCase("fail")){
            PaySdk.mPay.getCallbak().onError(String.valueOf(65540), "支付失败");
        }else if(str.equalsIgnoreCase("cancel")){
            PaySdk.mPay.getCallbak().onCancel();
        }

    }

    @Override
    public void onBackPressed() {
        if(PaySdk.mPay != null){
            // For UnionPayPay this reports onCancel through the clearing wrapper, which also
            // finishes this activity via onDestroy.
            PaySdk.mPay.onCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
