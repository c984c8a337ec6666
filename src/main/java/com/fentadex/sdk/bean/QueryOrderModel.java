/*
 * Holds one order's query answer: open id, app id, order id, pay id, pay type, status, status
 * message and pay time. Setters fill every field, but only payStatus and payStatusMsg have
 * getters. A QueryOrderListener can therefore read back just the status and its message.
 */
package com.fentadex.sdk.bean;

/**
 * 订单查询结果
 */
public class QueryOrderModel {
    private String openId;
    private long appId;
    private String orderId;
    private long payId;
    private int payType;
    private String payStatus;
    private String payStatusMsg;
    private String payTime;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayId(long payId) {
        this.payId = payId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatusMsg() {
        return payStatusMsg;
    }

    public void setPayStatusMsg(String payStatusMsg) {
        this.payStatusMsg = payStatusMsg;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
