/*
 * Historical alarm record view object holding a point id and name, device and point indexes, alarm
 * start and end times, and record create and update times. The indexes are boxed Integers and may
 * be null. The times are Strings in whatever format the producer used, and nothing here parses or
 * compares them.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Description: 历史告警数据VO
 */
public class HistoryAlarmVO {

    @ApiModelProperty("测点id")
    private String mpId;

    @ApiModelProperty("测点名称")
    private String mpName;

    /**
     * This is an Integer here but a String in AlarmAttributeVo, so comparing values across the two
     * classes needs a conversion.
     */
    @ApiModelProperty("设备标识")
    private Integer deviceIndex;

    @ApiModelProperty("测点索引")
    private Integer pointIndex;

    @ApiModelProperty("告警开始时间")
    private String startTime;

    /**
     * endTime may be null. Because the times are Strings, ordering them against startTime only
     * works if both use a sortable format such as yyyy-MM-dd HH:mm:ss.
     */
    @ApiModelProperty("告警结束时间")
    private String endTime;

    /**
     * createTime and updateTime are separate from startTime and endTime, and setting one pair does
     * not change the other.
     */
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

    public Integer getDeviceIndex() {
        return deviceIndex;
    }

    public Integer getPointIndex() {
        return pointIndex;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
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

    public void setDeviceIndex(Integer deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "HistoryAlarmVO(" +
                "mpId=" + getMpId() +
                ", mpName=" + getMpName() +
                ", deviceIndex=" + getDeviceIndex() +
                ", pointIndex=" + getPointIndex() +
                ", startTime=" + getStartTime() +
                ", endTime=" + getEndTime() +
                ", createTime=" + getCreateTime() +
                ", updateTime=" + getUpdateTime() +
                ')';
    }
}
