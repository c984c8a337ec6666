/*
 * The two outcomes handed to PayResultListener: code 1 with a success message, code 2 with a
 * failure message.
 */
package com.fentadex.sdk.enums;

public enum EPayResult {
    SUCCESS_CODE(1, "支付成功"),
    FAIL_CODE(2, "支付失败");

    private final int code;
    private final String msg;

    EPayResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
