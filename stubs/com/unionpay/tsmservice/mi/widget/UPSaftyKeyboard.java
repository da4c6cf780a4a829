// Stand-in for the UnionPay TSM SDK's safety keyboard (com.unionpay.tsmservice.mi.widget), only
// what EncryptDataTask reads: see README. Nothing in the app opens it.
package com.unionpay.tsmservice.mi.widget;

import android.os.RemoteException;

import com.unionpay.tsmservice.mi.request.GetEncryptDataRequestParams;

public class UPSaftyKeyboard {
    int encryptType;
    TsmService tsmService;

    /** The TSM service the keyboard is bound to. */
    interface TsmService {
        void getEncryptData(GetEncryptDataRequestParams params, EncryptDataCallback callback) throws RemoteException;
    }
}
