/*
 * Holds mutable static payment settings, mostly as strings, with getters that parse them. The
 * getters fall back to fixed defaults when a value is blank, unparsable or out of range. Fields
 * are public and are read again on every getter call, so a new value takes effect on the next
 * call. HttpClient reads uuid, and PayQueryThread reads the retry count and sleep time.
 */
package com.fentadex.sdk.support;

import com.fentadex.sdk.enums.PayTypeEnum;

/**
 * 支付参数
 */
public final class PayConfig {

  /**
   * Comma-separated pay type values to hide. The default "2" hides the type whose getValue() is 2.
   */
  public static String hiddenPayTypes = "2";

  public static String qq = "";

  public static String contractInfo = "";

  public static String uuid = "-1";

  public static String showReduce = "0";

  public static String baseUrl = "";

  public static String querySleepTime = "";

  public static String retryCount = "";

  public static long defaultTimeout = 3500;

  public static String pollInterval = "";

  public static boolean defaultDisabledWxSleepQuery = false;
  /**
   * Only the exact string "1" disables. Any other non-blank value returns false, not the default.
   */
  public static boolean isWxSleepQueryDisabled() {
    if(StringUtils.isBlank(disabledWxSleepQuery)) {
      return defaultDisabledWxSleepQuery;
    }

    try {
      return "1".equals(disabledWxSleepQuery);
    } catch (Exception e) {
      return defaultDisabledWxSleepQuery;
    }
  }

  /**
   * Reads pollInterval and accepts 1000 to 5000 inclusive. For example, "800" gives 3500 and
   * "4000" gives 4000.
   */
  public static long getTimeout() {

    if (StringUtils.isBlank(pollInterval)) {
      return defaultTimeout;
    }
    try {
      long l = Long.parseLong(pollInterval);
      if (l < 1000 || l > 5000) {
        return defaultTimeout;
      }
      return l;

    } catch (Exception e) {
      return defaultTimeout;
    }
  }


  public static String disabledWxSleepQuery = "";

  public final static String getBaseUrl() {
    if(StringUtils.isEmptyString(baseUrl)) {
      return "https://www.checkout-service.example";
    }
    return baseUrl;
  }

  /**
   * Accepts 3 to 10 inclusive, otherwise 6. For example, "12" gives 6.
   */
  public static int getRetryCount() {
    int defaultCount = 6;
    if(StringUtils.isBlank(retryCount)) {
      return defaultCount;
    }
    try {
      int count = Integer.parseInt(retryCount);
      if(count < 3 || count > 10){
        return defaultCount;
      }
      return count;
    } catch (Exception  ignore) {
      return defaultCount;
    }
  }


  /**
   * Accepts 200 to 5000 ms inclusive, otherwise 3000.
   */
  public static long getQuerySleepTime() {
    long defaultQuerySleepTime = 3000;
    if(StringUtils.isBlank(querySleepTime)) {
      return defaultQuerySleepTime;
    }
    try {
      long sleepTime = Long.parseLong(querySleepTime);
      if(sleepTime < 200 || sleepTime >5000) {
        return defaultQuerySleepTime;
      }
      return sleepTime;
    } catch (Exception ignore) {
      return defaultQuerySleepTime;
    }
  }

  public final static boolean isShowReduce() {
    return "1".equals(showReduce);
  }

  /**
   * A type listed in hiddenPayTypes is hidden regardless of isShow(); unlisted types fall back to
   * isShow(). Items are trimmed, so " 1, 3" hides value 3.
   */
  public static boolean isPayTypeShown(PayTypeEnum payTypeEnum) {
    if (StringUtils.isBlank(hiddenPayTypes)) {
      return payTypeEnum.isShow();
    }

    String [] hiddenPayTypeArray =  hiddenPayTypes.split(",");
    if (hiddenPayTypeArray == null || hiddenPayTypeArray.length == 0) {
      return payTypeEnum.isShow();
    }

    boolean notHidden = true;
    for (String str : hiddenPayTypeArray) {
      String item = StringUtils.trimOrEmpty(str);
      if(("" + payTypeEnum.getValue()).equals(item)) {
        notHidden = false;
      }
    }
    if(notHidden) {
      return payTypeEnum.isShow();
    } else {
      return false;
    }
  }

}
