/*
 * Reports a payment outcome to the caller as success, as an error with code and description, or as
 * a cancel.
 */
package com.valrelio.payprod.logic;

/**
 * Description: 给调用方的回调函数
 */

public interface Callback {

    void onSuccess();
    void onError(String code, String desc);
    void onCancel();
}
