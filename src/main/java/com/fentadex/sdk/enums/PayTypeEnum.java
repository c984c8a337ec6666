/*
 * Pay types offered on the pay screen. value is reported to PayResultListener as index (WX 1,
 * ALIPAY 2), name is the button text, and show is true for both.
 */
package com.fentadex.sdk.enums;

public enum PayTypeEnum {
    WX(1, "微信支付", true),
    ALIPAY(2, "支付宝支付", true);

    private final int value;
    private final String name;
    private final boolean show;

    PayTypeEnum(int value, String name, boolean show) {
        this.value = value;
        this.name = name;
        this.show = show;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public boolean isShow() {
        return show;
    }
}
