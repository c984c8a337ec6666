package com.fentadex.sdk.support;

import com.fentadex.sdk.enums.PayTypeEnum;

/**
 * 支付参数
 */
public final class PayConfig {

  public static String hiddenPayTypes = "2";

  public static String merchantId = "";

  public static String appKey = "";

  public static String defaultStatus = "-1";

  public static String debugFlag = "0";

  public static String baseUrl = "";

  public static String requestTimeout = "";

  public static String retryCount = "";

  public static long defaultTimeout = 3500;

  public static String pollInterval = "";

  public static boolean loggedIn = false;
  public static boolean isFlagSet() {
    if(StringUtils.isBlank(enabledFlag)) {
      return loggedIn;
    }
    if (StringUtils.isBlank(enabledFlag)) {
      return loggedIn;
    }

    try {
      return "1".equals(enabledFlag);
    } catch (Exception e) {
      return loggedIn;
    }
  }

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


  public static String enabledFlag = "";

  public final static String getBaseUrl() {
    if(StringUtils.isEmptyString(baseUrl)) {
      return "https://www.checkout-service.example";
    }
    return baseUrl;
  }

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


  public static long getRequestTimeout() {
    long defaultRequestTimeout = 3000;
    if(StringUtils.isBlank(requestTimeout)) {
      return defaultRequestTimeout;
    }
    try {
      long requestTime = Long.parseLong(requestTimeout);
      if(requestTime < 200 || requestTime >5000) {
        return defaultRequestTimeout;
      }
      return requestTime;
    } catch (Exception ignore) {
      return defaultRequestTimeout;
    }
  }

  public final static boolean isDebugMode() {
    return "1".equals(debugFlag);
  }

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
