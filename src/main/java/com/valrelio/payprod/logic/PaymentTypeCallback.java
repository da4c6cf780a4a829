/*
 * Receives the list of payment type names gathered by getPaymentType.
 */
package com.valrelio.payprod.logic;

import java.util.List;

public interface PaymentTypeCallback {
    void onResult(List<String> types);
}
