// Stand-in for the UnionPay payment SDK's UPPayAssistEx (com.unionpay; no registry serves it): see
// README. There is no UnionPay app and no device pay (SE) here: startPay/startSEPay open the SDK's
// own pay page (com.unionpay.uppay.PayActivity), which answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;

    /** No device pay is set up on this phone, so the query answers with an error, later on the main thread. */
    public static void getSEPayInfo(Context context, final UPQuerySEPayInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError("", "", "01", "no device pay on this phone");
            }
        });
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        startSEPay(activity, spId, sysProvider, orderInfo, mode, null);
    }

    public static void startSEPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode, String seType) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        intent.putExtra("seType", seType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
