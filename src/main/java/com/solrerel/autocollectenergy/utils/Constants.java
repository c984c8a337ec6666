/*
 * Constant keys and settings: a Bmob application key, paid and free keys, two stored-setting key
 * names, and four values for the payment SDK.
 */
package com.solrerel.autocollectenergy.utils;

public class Constants {

    public static final String BMOB_APP_KEY = "YOUR_BMOB_APP_KEY";
    public static final String PAID_KEY = "YOUR_PAID_KEY";
    public static final String FREE_KEY="YOUR_FREE_KEY";

    /**
     * These are key names under which values are stored, not the values themselves.
     */
    public static final String SP_LASTTIME_CHECK_UPDATE = "sp_lasttime_check_update";
    public static final String SP_IS_FORCE_UPDATE = "sp_is_force_update";

    /**
     *易支付相关设置
     */
    public static final String EPAY_OPEN_ID = "YOUR_EPAY_OPEN_ID";
    public static final String EPAY_TOKEN = "YOUR_EPAY_TOKEN";
    public static final String EPAY_APP_KEY = "YOUR_EPAY_APP_KEY";
    /**
     * If these four are passed to EPay.init, each must be non-blank after trimming or init throws.
     */
    public static final String EPAY_CHANNEL = "baidu";
}
