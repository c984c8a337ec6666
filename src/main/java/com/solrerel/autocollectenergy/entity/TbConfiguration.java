/*
 * A Bmob data object for the TbConfiguration table, holding a text flag isOpenPay, a price, a
 * number of trial days and a package name.
 */
package com.solrerel.autocollectenergy.entity;

import cn.bmob.v3.BmobObject;

public class TbConfiguration extends BmobObject {
    /**
     * Kept as text rather than a boolean, so readers must compare it as a string.
     */
    private String isOpenPay;
    private Integer price;
    private Integer trialDays;
    private String packageName;

    public TbConfiguration() {
        // Both constructors set the table name, so an object built either way saves to and reads
        // from the same TbConfiguration table.
        this.setTableName("TbConfiguration");
    }

    public TbConfiguration(String isOpenPay, Integer price,Integer trialDays, String packageName) {
        this.isOpenPay = isOpenPay;
        this.price = price;
        this.trialDays = trialDays;
        this.packageName = packageName;
        this.setTableName("TbConfiguration");
    }

    public String getIsOpenPay() {
        return isOpenPay;
    }

    public void setIsOpenPay(String isOpenPay) {
        this.isOpenPay = isOpenPay;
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
