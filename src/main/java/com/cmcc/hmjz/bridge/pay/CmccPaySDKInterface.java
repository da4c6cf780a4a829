/*
 * Declares the payment call and the two installed-app checks that CmccPaySDK exposes to
 * JavaScript.
 */
package com.cmcc.hmjz.bridge.pay;

import com.facebook.react.bridge.Promise;

public interface CmccPaySDKInterface {

    /**
     * @param type 支付方式
     * @param body 支付信息
     */
    void startPay(String type, String body, Promise promise);

    void checkHebao(Promise promise);

    void checkWeiXinInstalled(Promise promise);
}
