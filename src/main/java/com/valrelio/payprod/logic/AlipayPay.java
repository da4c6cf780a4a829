/*
 * Runs an Alipay payment. pay calls PayTask on a new thread, using pay when the params string
 * contains "partner" and payV2 otherwise. It turns the result into a string and posts it to
 * AlipayHandler, which maps resultStatus onto the callback. The handler is created in the
 * constructor, so it delivers results on the looper of the thread that built this object. The
 * PaymentActivity hooks are empty because this flow never opens that activity.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.valrelio.payprod.util.Logger;
import com.valrelio.payprod.entity.PayEntity;
import com.valrelio.payprod.entity.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Description: 支付宝支付
 */

public class AlipayPay extends BasePay{

    /**
     * Created in the constructor rather than in pay, which binds it to the constructing thread's
     * looper instead of the worker thread.
     */
    private Handler resultHandler;

    public AlipayPay(Activity activity, PayEntity body, Callback callbak) {
        super(activity, body, callbak);
        resultHandler = new AlipayHandler(mActivity, mCallbak);
    }

    @Override
    public boolean checkSupport(Activity activity) {
        return true;
    }

    @Override
    public void pay() {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                Logger.log("支付宝>>>" + mBody.getParams());
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = "";
                if (mBody.getParams().contains("partner")){
                    // 参数中含partner时调用pay，否则调用payV2
                    result = alipay.pay(mBody.getParams(), true);
                }else{
                    Map<String, String> payResult = alipay.payV2(mBody.getParams(), true);
                    String resultStatus = payResult.get("resultStatus");
                    String param = payResult.get("result");
                    String memo = payResult.get("memo");
                    // The payV2 map is repacked into a PayResult string, so both branches hand the
                    // handler a string that PayResult(String) parses.
                    PayResult rs = new PayResult();
                    rs.setResultStatus(resultStatus);
                    rs.setResult(param);
                    rs.setMemo(memo);
                    result = rs.toString();
                }
                Message msg = new Message();
                msg.obj = result;
                // Passes the result from the worker thread to the handler's thread, where the
                // callback is invoked.
                resultHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onCreate(PaymentActivity target) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDestroy() {

    }

    static class AlipayHandler extends Handler{

        private com.valrelio.payprod.logic.Callback callback;
        AlipayHandler(Activity activity, com.valrelio.payprod.logic.Callback callback){
            new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String source = (String) msg.obj;
            // An empty result string is reported as 65539.
            if (TextUtils.isEmpty(source)){
                callback.onError(String.valueOf(65539), "参数不全");
                return;
            }

            PayResult payResult = new PayResult(source);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为“9000”或“8000”时视为支付成功，“6001”为取消
            if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                callback.onSuccess();
            } else if(TextUtils.equals(resultStatus, "6001")) {
                callback.onCancel();
            } else {
                // Any other status is passed on as the error code with the memo as text. For
                // example, "4000" gives onError("4000", memo).
                callback.onError(payResult.getResultStatus(), payResult.getMemo());
            }
        }
    }
}
