/*
 * Parses a payment result string into its three braced values and can write them back out. The
 * constructor splits the raw text before each known key and passes each part to getValue, which
 * strips the key, the '={' and a closing '}'. When a key repeats, the last part seen wins. Unknown
 * parts are dropped, and a field with no part stays null; an empty or null input leaves all three
 * null.
 */
package com.valrelio.payprod.entity;

import android.text.TextUtils;

/**
 * Description: 支付宝支付结果，格式为 resultStatus={...};memo={...};result={...}
 */

public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult() {}

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Splits only before a known key, so a ';' inside a value stays in that value.
        for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("memo={")) {
                memo = getValue(part, "memo");
            } else if (part.startsWith("result={")) {
                result = getValue(part, "result");
            }
        }
    }

    /**
     * Skips key.length() + 2 characters for the key and '={'. For example, 'memo={ok}' with key
     * 'memo' gives substring(6, 8), which is 'ok'. A part with no closing brace keeps its last
     * character.
     */
    private String getValue(String content, String key) {
        int end = content.endsWith("}") ? content.length() - 1 : content.length();
        return content.substring(key.length() + 2, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public String toString() {
        // Null fields print as empty braces, so the output always has all three keys, in the order
        // resultStatus, memo, result.
        return "resultStatus={" + (resultStatus == null ? "" : resultStatus) + "};memo={"
                + (memo == null ? "" : memo) + "};result={" + (result == null ? "" : result) + "}";
    }
}
