// Stand-in for China Mobile pay's (Hebao) open-pay listener (com.cmcc.wallet.openpay): see README.
package com.cmcc.wallet.openpay;

public interface MocamOpenPayListener {
    void onMocamPayResponse(int errorcode, String errormsg, String extends2);
}
