/*
 * Maps one device row: a unique id, the first-run date, a paid flag, a price, a trial length and a
 * paid time. The three-argument constructor fills only id, first run and paid. Price and trialDays
 * are set separately, and the pay test expects them to match the configuration it saved.
 */
package com.solrerel.autocollectenergy.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

/**
 * Bmob row model of a device: when it first ran the script and whether it has paid. Both
 * constructors set the table name to "TbPhone".
 */
public class TbPhone extends BmobObject {
    private String uniqueId;
    private BmobDate firstRun;
    /**
     * Boxed, so a row without the flag yields null from isPaid(). The constructor takes a
     * primitive, so rows built through it always carry the flag.
     */
    private Boolean paid;
    private Integer price;
    private Integer trialDays;
    /**
     * Has a setter but no getter here.
     */
    private BmobDate paidTime;

    public TbPhone() {
        this.setTableName("TbPhone");
    }

    public TbPhone(String uniqueId, BmobDate firstRun, boolean paid) {
        this.uniqueId = uniqueId;
        this.firstRun = firstRun;
        this.paid = paid;
        this.setTableName("TbPhone");
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public BmobDate getFirstRun() {
        return firstRun;
    }

    public void setFirstRun(BmobDate firstRun) {
        this.firstRun = firstRun;
    }

    public Boolean isPaid() {
        return paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(Integer trialDays) {
        this.trialDays = trialDays;
    }

    public void setPaidTime(BmobDate paidTime) {
        this.paidTime = paidTime;
    }
}
