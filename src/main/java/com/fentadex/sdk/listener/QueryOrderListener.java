/*
 * Single callback for an order query: a success flag, an error message and the parsed order.
 */
package com.fentadex.sdk.listener;

import com.fentadex.sdk.bean.QueryOrderModel;

/**
 * 订单查询结果回调，在主线程调用
 */
public interface QueryOrderListener {

    void onFinish(boolean isSuccess, String errorMsg, QueryOrderModel payOrderModel);
}
