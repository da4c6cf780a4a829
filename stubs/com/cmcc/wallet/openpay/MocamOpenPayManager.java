// Stand-in for China Mobile pay's (Hebao) open-pay manager (com.cmcc.wallet.openpay; no registry
// serves it): see README. There is no wallet here to take the order, so each pay answers unpaid
// (-1, the user left the payment), later on the main thread.
package com.cmcc.wallet.openpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MocamOpenPayManager {
    private static MocamOpenPayManager instance;
    private MocamOpenPayListener listener;

    public static synchronized MocamOpenPayManager getInstance() {
        if (instance == null) {
            instance = new MocamOpenPayManager();
        }
        return instance;
    }

    public void setMocamOpenPayListener(MocamOpenPayListener listener) {
        this.listener = listener;
    }

    public void pay(Activity activity, String order, String mode) {
        final MocamOpenPayListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onMocamPayResponse(-1, "cancel", "");
                }
            }
        });
    }
}
