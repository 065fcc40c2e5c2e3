/*
 * Holds one alarm attribute record for a device point. It links a device and attribute to an
 * internal point id, an alarm code and the position indexes of device and point. It also holds the
 * alarm level, the dry-contact level and timestamps. Every field can be null, and the setters
 * store values without any check.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.ToString;

/**
 * Lombok generates toString over every field in declaration order.
 */
@ToString
public class AlarmAttributeData {

    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 属性id
     */
    private Integer attrId;
    /**
     * 内码
     */
    private String mpId;
    /**
     * 告警码
     */
    private String alarmCode;
    /**
     * 设备索引
     */
    private Integer deviceIndex;
    /**
     * 点索引
     */
    private Integer pointIndex;
    /**
     * 级别
     */
    private String level;
    /**
     * 上送干接点级别
     */
    private String dryContact;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 更新时间
     */
    private String updateTime;

    /**
     * The createTime and updateTime getters return the timestamps as raw strings; nothing here
     * parses them or checks their format.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public Integer getAttrId() {
        return attrId;
    }

    public String getMpId() {
        return mpId;
    }

    public String getAlarmCode() {
        return alarmCode;
    }

    /**
     * The index getters return Integer, so null means unset and unboxing it into an int would
     * throw NullPointerException.
     */
    public Integer getDeviceIndex() {
        return deviceIndex;
    }

    public Integer getPointIndex() {
        return pointIndex;
    }

    public String getLevel() {
        return level;
    }

    public String getDryContact() {
        return dryContact;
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

    public void setAttrId(Integer attrId) {
        this.attrId = attrId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public void setDeviceIndex(Integer deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setDryContact(String dryContact) {
        this.dryContact = dryContact;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
