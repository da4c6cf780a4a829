// Stand-in for the UnionPay payment SDK's device-pay query callback (com.unionpay): see README.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String SEName, String seType, int cardNumbers, Bundle extraInfo);

    void onError(String SEName, String seType, String errorCode, String errorDesc);
}
