/*
 * Holds one real-time measurement record for a battery device: its value and unit, device and
 * point indexes, and current, create and update times, all kept as strings or boxed types. Its
 * natural order compares createTime values: both are parsed through DateTimeUtils.getDateTime and
 * compared as epoch milliseconds. Parse errors are logged rather than thrown, so sorting a list
 * never stops on a bad timestamp. The class is Serializable with a fixed version id, and toString
 * prints every field.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.io.Serializable;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实时数据bean
 */
public class RealTimeData implements Serializable,Comparable<RealTimeData>{
    /**
     * Shared by all instances; in this class only compareTo writes to it, when a createTime cannot
     * be parsed.
     */
    private static final Logger log = LoggerFactory.getLogger(RealTimeData.class);
    /**
     * 电池id
     */
    private String deviceId;

    /**
     * 测点ID
     */
    private String mpId;

    /**
     * 多枚电池标志位
     */
    private Boolean isMulti;

    /**
     * 值
     */
    private String val;

    /**
     * 单位
     */
    private String unit;

    /**
     * 设备索引
     */
    private Integer deviceIndex;

    /**
     * 电池组索引
     */
    private Integer pointIndex;

    /**
     * 当前时间
     */
    private String curTime;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 修改时间
     */
    private String updateTime;

    /**
     * name
     */
    private String name;

    /**
     * A fixed id lets Java serialization accept instances written before compatible field changes,
     * instead of failing on an auto-computed id mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Orders records by createTime, read through DateTimeUtils.getDateTime and compared as epoch
     * milliseconds, so equal times compare as 0.
     */
    @Override
    public int compareTo(RealTimeData o) {
        // -1 is returned when either createTime fails to parse.
        int res = -1;
        try {
            // Example: if this createTime parses to 1000 ms and the other to 2000 ms, Long.compare
            // gives -1, so this record sorts first in ascending order. Long.compare avoids the
            // overflow that subtracting two longs could cause. A null o throws
            // NullPointerException once o.createTime is read.
            res = Long.compare(DateTimeUtils.getDateTime(createTime).getTime(), DateTimeUtils.getDateTime(o.createTime).getTime());
        } catch (ParseException e) {
            // The log message is empty, so the stack trace is the only detail. Control then falls
            // through with res unchanged.
            log.error("", e);
        }
        return res;
    }

    public String getDeviceId() {
        return deviceId;
    }


    public String getMpId() {
        return mpId;
    }

    /**
     * The Boolean is boxed, so it reads null until it is set, and callers that unbox it must
     * handle that case.
     */
    public Boolean getIsMulti() {
        return isMulti;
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

    public String getName() {
        return name;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setIsMulti(Boolean isMulti) {
        this.isMulti = isMulti;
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Values are read through the getters, so unset fields print as the text "null".
        return "RealTimeData(deviceId=" + this.getDeviceId() + ", mpId=" + this.getMpId() + ", isMulti=" + this.getIsMulti() + ", val=" + this.getVal() + ", unit=" + this.getUnit() + ", deviceIndex=" + this.getDeviceIndex() + ", pointIndex=" + this.getPointIndex() + ", curTime=" + this.getCurTime() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", name=" + this.getName() + ")";
    }
}
