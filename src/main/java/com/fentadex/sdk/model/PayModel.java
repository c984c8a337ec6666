/*
 * Carries one purchase from the caller to EPayActivity as a Serializable intent extra. The
 * activity displays subject, body and price. It stores the payId returned by the server, so the
 * result report can include it alongside orderId and userId.
 */
package com.fentadex.sdk.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 支付订单信息，经 Intent 传给支付页面
 */
public class PayModel implements Serializable {
    private String subject;
    private String body;
    /**
     * Amount in hundredths: EPayActivity divides it by 100 for display and reports it unchanged as
     * payAmount.
     */
    private Integer price;
    private String orderId;
    private String userId;
    private String backPara;
    /**
     * Travels inside the intent extra, so each value must itself be serializable or the extra
     * cannot be written.
     */
    private HashMap<String, Object> basePara;
    /**
     * Stays null until the order request succeeds, so a failure reported before then carries a
     * null payId.
     */
    private Long payId;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBackPara() {
        return backPara;
    }

    public void setBackPara(String backPara) {
        this.backPara = backPara;
    }

    public HashMap<String, Object> getBasePara() {
        return basePara;
    }

    public void setBasePara(HashMap<String, Object> basePara) {
        this.basePara = basePara;
    }

    public Long getPayId() {
        return payId;
    }

    public void setPayId(Long payId) {
        this.payId = payId;
    }
}
