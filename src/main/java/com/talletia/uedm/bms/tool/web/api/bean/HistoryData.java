/*
 * Mutable, serializable holder for one historical real-time reading: device and parameter IDs, the
 * value and unit as strings, battery pack and cell indexes, and three time strings described as
 * receive time and query start and end. Each getter and setter reads or writes its field directly
 * with no checks, so any field may be null.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.io.Serializable;

/**
 * 历史实时数据获取实体
 */
public class HistoryData implements Serializable {
    private String deviceId;
    // 实时参数ID
    private String mpId;
    // 值
    private String val;
    // 单位
    private String unit;
    // 电池包索引
    private Integer deviceIndex;
    // 单体电池索引
    private Integer pointIndex;
    // 数据接收时间
    private String curTime;
    // 查询开始时间
    private String createTime;
    // 查询结束时间
    private String updateTime;
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class changes;
     * changing it makes earlier serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public String getDeviceId() {
        return deviceId;
    }

    public String getMpId() {
        return mpId;
    }

    public String getVal() {
        return val;
    }

    public String getUnit() {
        return unit;
    }

    public Integer getDeviceIndex() {
        return deviceIndex;
    }

    public Integer getPointIndex() {
        return pointIndex;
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

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDeviceIndex(Integer deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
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

    @Override
    public String toString() {
        // Reads through the getters, so a subclass overriding one changes this output; null fields
        // print as the text "null", and all nine fields appear in declaration order.
        return "HistoryData(deviceId=" + this.getDeviceId() + ", mpId=" + this.getMpId() + ", val=" + this.getVal() + ", unit=" + this.getUnit() + ", deviceIndex=" + this.getDeviceIndex() + ", pointIndex=" + this.getPointIndex() + ", curTime=" + this.getCurTime() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ")";
    }
}
