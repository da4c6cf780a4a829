// Stand-in for the UnionPay payment SDK's own pay page (com.unionpay.uppay.PayActivity): see README.
// Nothing is paid here: the page closes at once and hands back pay_result "cancel", as when the user
// leaves the pay page.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
