/*
 * Describes a published version: its code and name, whether the update is forced, and the package
 * it belongs to.
 */
package com.solrerel.autocollectenergy.entity;

import cn.bmob.v3.BmobObject;

/**
 * Bmob row model of a published version. Both constructors set the table name to "TbUpdate".
 */
public class TbUpdate extends BmobObject {
    private Integer newVersionCode;
    private String newVersionName;
    /**
     * Boxed, so isForceUpdate() returns null for a row without the flag, and unboxing that null
     * into boolean throws NullPointerException.
     */
    private Boolean forceUpdate;
    private String packageName;

    public TbUpdate() {
        this.setTableName("TbUpdate");
    }

    public TbUpdate(Integer newVersionCode, String newVersionName, Boolean forceUpdate, String packageName) {
        this.newVersionCode = newVersionCode;
        this.newVersionName = newVersionName;
        this.forceUpdate = forceUpdate;
        this.packageName = packageName;
        this.setTableName("TbUpdate");
    }

    public Integer getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public Boolean isForceUpdate() {
        return forceUpdate;
    }
}
