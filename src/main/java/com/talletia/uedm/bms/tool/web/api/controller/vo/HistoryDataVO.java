/*
 * One history sample of a point: its mpId and mpName, the value with its unit, and the curTime,
 * createTime and updateTime stamps. Every field, including the value, is a String, so a numeric
 * value keeps the text formatting it was given and must be parsed before any arithmetic.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Description: 历史数据VO
 */
public class HistoryDataVO {

    @ApiModelProperty("测点id")
    private String mpId;

    @ApiModelProperty("测点名称")
    private String mpName;

    /**
     * The value is text rather than a number, so an empty or non-numeric value is stored without
     * error.
     */
    @ApiModelProperty("测点值")
    private String val;

    @ApiModelProperty("单位")
    private String unit;

    /**
     * curTime is distinct from createTime and updateTime, and each is changed only by its own
     * setter.
     */
    @ApiModelProperty("当前时间")
    private String curTime;

    @ApiModelProperty("创建时间")
    private String createTime;

    @ApiModelProperty("更新时间")
    private String updateTime;


    public String getMpId() {
        return mpId;
    }

    public String getMpName() {
        return mpName;
    }

    public String getVal() {
        return val;
    }

    public String getUnit() {
        return unit;
    }

    public String getCurTime() {
        return curTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setMpName(String mpName) {
        this.mpName = mpName;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "HistoryDataVO(" +
                "mpId=" + getMpId() +
                ", mpName=" + getMpName() +
                ", val=" + getVal() +
                ", unit=" + getUnit() +
                ", curTime=" + getCurTime() +
                ", createTime=" + getCreateTime() +
                ", updateTime=" + getUpdateTime() +
                ')';
    }
}
