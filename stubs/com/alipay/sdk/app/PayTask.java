// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android): see README. The served SDK runs
// here, but with no Alipay app it sends the order to Alipay's gateway (mobilegw.alipay.com) and its
// logs to loggw-exsdk.alipay.com. Nothing is paid here: both calls answer 6001, the user left the
// cashier, in the SDK's own result forms.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
