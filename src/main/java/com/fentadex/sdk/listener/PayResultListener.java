/*
 * Reports a finished payment; EPayActivity passes the pay type's value as index and the price in
 * hundredths as payAmount.
 */
package com.fentadex.sdk.listener;

import android.content.Context;

import com.fentadex.sdk.enums.EPayResult;

/**
 * 支付结果回调，context 为支付页面
 */
public interface PayResultListener {

    void onFinish(Context context, Long payId, String orderId, String userId, EPayResult ePayResult,
                  int index, Integer payAmount);
}
