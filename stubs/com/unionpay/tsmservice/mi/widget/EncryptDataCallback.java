// Stand-in for the UnionPay TSM SDK's encrypt-data callback (com.unionpay.tsmservice.mi.widget):
// see README. It keeps the task the service's answer belongs to.
package com.unionpay.tsmservice.mi.widget;

class EncryptDataCallback {
    final EncryptDataTask task;

    EncryptDataCallback(EncryptDataTask task) {
        this.task = task;
    }
}
