/*
 * Holds one alarm configuration entry. It links a BMS version and internal point id to an alarm
 * code, a value and an alarm type. The value is kept as text, and alarmType is a nullable Integer.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.ToString;

@ToString
public class AlarmConfigBean {

    /**
     * bms版本
     */
    private String bmsVersion;
    /**
     * 内码
     */
    private String mpId;
    /**
     * 值
     */
    private String value;
    /**
     * 告警码
     */
    private String alarmCode;
    /**
     * 告警类型
     */
    private Integer alarmType;

    public String getBmsVersion() {
        return bmsVersion;
    }

    public String getMpId() {
        return mpId;
    }

    public String getValue() {
        return value;
    }

    public String getAlarmCode() {
        return alarmCode;
    }

    /**
     * Unboxing a null alarmType into an int would throw NullPointerException.
     */
    public Integer getAlarmType() {
        return alarmType;
    }

    public void setBmsVersion(String bmsVersion) {
        this.bmsVersion = bmsVersion;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAlarmCode(String alarmCode) {
        this.alarmCode = alarmCode;
    }

    public void setAlarmType(Integer alarmType) {
        this.alarmType = alarmType;
    }
}
