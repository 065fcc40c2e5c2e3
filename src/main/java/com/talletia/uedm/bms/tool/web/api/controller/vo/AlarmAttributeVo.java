/*
 * Alarm attribute view object holding attrId and name, the levelMpId and dryMpId point ids, device
 * and point indexes, and the level and dryContact values. Every field is a String with no
 * validation or default, so unset fields stay null and toString prints them as "null".
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

/**
 * 告警属性VO
 */
public class AlarmAttributeVo {

    private String attrId;

    private String name;

    private String levelMpId;

    private String dryMpId;

    /**
     * These indexes are Strings here, while HistoryAlarmVO holds deviceIndex and pointIndex as
     * Integers, so comparing them across the two classes needs a conversion.
     */
    private String deviceIndex;

    private String pointIndex;

    /**
     * level pairs with levelMpId and dryContact with dryMpId by name only; nothing in this class
     * links them.
     */
    private String level;

    private String dryContact;

    public String getAttrId() {
        return attrId;
    }

    public String getName() {
        return name;
    }

    public String getLevelMpId() {
        return levelMpId;
    }

    public String getDryMpId() {
        return dryMpId;
    }

    public String getDeviceIndex() {
        return deviceIndex;
    }

    public String getPointIndex() {
        return pointIndex;
    }

    public String getLevel() {
        return level;
    }

    public String getDryContact() {
        return dryContact;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevelMpId(String levelMpId) {
        this.levelMpId = levelMpId;
    }

    public void setDryMpId(String dryMpId) {
        this.dryMpId = dryMpId;
    }

    public void setDeviceIndex(String deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setPointIndex(String pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setDryContact(String dryContact) {
        this.dryContact = dryContact;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "AlarmAttributeVo(" +
                "attrId=" + getAttrId() +
                ", name=" + getName() +
                ", levelMpId=" + getLevelMpId() +
                ", dryMpId=" + getDryMpId() +
                ", deviceIndex=" + getDeviceIndex() +
                ", pointIndex=" + getPointIndex() +
                ", level=" + getLevel() +
                ", dryContact=" + getDryContact() +
                ')';
    }
}
