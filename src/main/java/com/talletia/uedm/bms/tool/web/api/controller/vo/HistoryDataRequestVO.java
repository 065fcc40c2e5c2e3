/*
 * Paged history-data request with a required deviceId plus optional condition, sort element, order
 * flag, page number and page size. It repeats BaseVO's fields rather than extending it, so changes
 * to BaseVO do not reach this class.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import javax.validation.constraints.NotBlank;

public class HistoryDataRequestVO{

    private String condition;

    @NotBlank
    private String deviceId;

    private String sortEle;

    /**
     * This is a boxed Integer with no range check, so null and values other than 0 or 1 pass
     * through unchanged.
     */
    private Integer orderEle;

    private Integer pageNum;

    private Integer pageSize;

    public String getCondition() {
        return condition;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSortEle() {
        return sortEle;
    }

    public Integer getOrderEle() {
        return orderEle;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSortEle(String sortEle) {
        this.sortEle = sortEle;
    }

    public void setOrderEle(Integer orderEle) {
        this.orderEle = orderEle;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "HistoryDataRequestVO(" +
                "condition=" + getCondition() +
                ", deviceId=" + getDeviceId() +
                ", sortEle=" + getSortEle() +
                ", orderEle=" + getOrderEle() +
                ", pageNum=" + getPageNum() +
                ", pageSize=" + getPageSize() +
                ')';
    }
}
