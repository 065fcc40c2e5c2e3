/*
 * Carries the parameters of a real-time data search: a device id, a condition string, a language,
 * a sort field and an order value, and a grouping value. All six are plain strings with no
 * defaults or checks, so each one stays null until it is set.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

/**
 * There is no toString override, so logging an instance prints the default class-and-hash form,
 * not the field values.
 */
public class RealtimeDataSearchBean {
    /** 查询条件 **/
    private String deviceId;

    /** 查询条件 **/
    private String condition;

    /** 查询条件 **/
    private String language;

    /** 排序 **/
    private String sortBy;

    /** 排序 **/
    private String orderVal;

    /** 分组  **/
    private String groupGet;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getCondition() {
        return this.condition;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getSortBy() {
        return this.sortBy;
    }

    public String getOrderVal() {
        return this.orderVal;
    }

    public String getGroupGet() {
        return this.groupGet;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setOrderVal(String orderVal) {
        this.orderVal = orderVal;
    }

    public void setGroupGet(String groupGet) {
        this.groupGet = groupGet;
    }
}
