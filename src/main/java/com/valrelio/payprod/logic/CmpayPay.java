/*
 * Runs a payment through the Mocam open-pay manager singleton. pay registers this object's
 * listener and passes the value after the first '=' of the params string with mode "00". The
 * listener maps result codes onto the callback.
 */
package com.valrelio.payprod.logic;

import android.app.Activity;

import com.cmcc.wallet.openpay.MocamOpenPayListener;
import com.cmcc.wallet.openpay.MocamOpenPayManager;
import com.valrelio.payprod.entity.PayEntity;

/**
 * Description: 和包支付
 */

public class CmpayPay extends BasePay{

    public CmpayPay(Activity activity, PayEntity body, Callback callbak) {
        super(activity, body, callbak);
    }

    @Override
    public boolean checkSupport(Activity activity) {
        return false;
    }

    private MocamOpenPayListener listener = new MocamOpenPayListener() {
        @Override
        public void onMocamPayResponse(int errorcode, String errormsg, String extends2) {
            // A code of 0 is success and -1 is cancel. Codes -3, -2 and any other code become
            // onError with the code as text, so -2 gives onError("-2", errormsg).
            switch (errorcode){
                case -3:
                case -2:
                    mCallbak.onError(errorcode+"", errormsg);
                    break;
                case -1:
                    mCallbak.onCancel();
                    break;
                case 0:
                    mCallbak.onSuccess();
                    break;
                    default:
                        mCallbak.onError(errorcode+"", errormsg);
                        break;
            }
        }
    };

    @Override
    public void pay() {

        // The listener must be registered before pay so that the singleton reports this payment's
        // result here.
        MocamOpenPayManager.getInstance().setMocamOpenPayListener(listener);
        // Only the second piece is sent. "orderId=ABC" sends "ABC", while "a=1&b=2" sends "1&b".
        // Params without '=' start nothing and report no outcome.
        String[] temp = mBody.getParams().split("=");
        if (temp.length > 1){
            MocamOpenPayManager.getInstance().pay(mActivity, temp[1], "00");
        }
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


}
