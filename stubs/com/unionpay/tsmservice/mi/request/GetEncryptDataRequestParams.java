// Stand-in for the UnionPay TSM SDK's encrypt-data request (com.unionpay.tsmservice.mi.request):
// see README.
package com.unionpay.tsmservice.mi.request;

public class GetEncryptDataRequestParams {
    private String pan;
    private int type;

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setType(int type) {
        this.type = type;
    }
}
