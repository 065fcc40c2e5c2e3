/*
 * Flat holder for one inspection task detail row. It covers the market project and site data, the
 * inspector and their contact details, the BMS version, the inspection standard's id and name, the
 * begin and end times, the create and modified times, device ids and the inspection item. All
 * sixteen fields are strings with plain accessors, so no field is parsed, typed or checked here.
 * toString prints every field.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

/**
 * 巡检任务详情出参
 */
public class TaskDetailResultMapperBean {
    private String marketProject;
    private String siteGroupName;
    /**
     * Kept as a single string, with no structure or checks applied in this class.
     */
    private String siteNameNum;
    private String siteType;
    /**
     * Inspector name, email and phone number are personal contact data held as free text, with no
     * format check on email or phone.
     */
    private String inspectionPerson;
    private String email;
    private String phoneNum;
    private String bmsVersion;
    private String inspectStandardId;
    private String standardName;
    /**
     * Begin and end times are unparsed strings, so any ordering or range check must happen where
     * they are read.
     */
    private String beginTime;
    private String endTime;
    /**
     * Create and modified times are also raw strings, so the column types are not kept here.
     */
    private String gmtCreate;
    private String gmtModified;
    /**
     * deviceIds is one string, not a list. If several ids are present, they stay joined in this
     * value, and this class does not split them.
     */
    private String deviceIds;
    /**
     * The inspection item is likewise held as one unstructured string.
     */
    private String inspectionItem;

    public void setMarketProject(String marketProject) {
        this.marketProject = marketProject;
    }

    public void setSiteGroupName(String siteGroupName) {
        this.siteGroupName = siteGroupName;
    }

    public void setSiteNameNum(String siteNameNum) {
        this.siteNameNum = siteNameNum;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public void setInspectionPerson(String inspectionPerson) {
        this.inspectionPerson = inspectionPerson;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setBmsVersion(String bmsVersion) {
        this.bmsVersion = bmsVersion;
    }

    public void setInspectStandardId(String inspectStandardId) {
        this.inspectStandardId = inspectStandardId;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setInspectionItem(String inspectionItem) {
        this.inspectionItem = inspectionItem;
    }

    public String getMarketProject() {
        return this.marketProject;
    }

    public String getSiteGroupName() {
        return this.siteGroupName;
    }

    public String getSiteNameNum() {
        return this.siteNameNum;
    }

    public String getSiteType() {
        return this.siteType;
    }

    public String getInspectionPerson() {
        return this.inspectionPerson;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public String getBmsVersion() {
        return this.bmsVersion;
    }

    public String getInspectStandardId() {
        return this.inspectStandardId;
    }

    public String getStandardName() {
        return this.standardName;
    }

    public String getBeginTime() {
        return this.beginTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getGmtCreate() {
        return this.gmtCreate;
    }

    public String getGmtModified() {
        return this.gmtModified;
    }

    public String getDeviceIds() {
        return this.deviceIds;
    }

    public String getInspectionItem() {
        return this.inspectionItem;
    }

    @Override
    public String toString() {
        // This string includes the inspector's email and phone number, so logging an instance
        // writes that contact data into the log.
        return "TaskDetailResultMapperBean(marketProject=" + this.getMarketProject() + ", siteGroupName=" + this.getSiteGroupName() + ", siteNameNum=" + this.getSiteNameNum() + ", siteType=" + this.getSiteType() + ", inspectionPerson=" + this.getInspectionPerson() + ", email=" + this.getEmail() + ", phoneNum=" + this.getPhoneNum() + ", bmsVersion=" + this.getBmsVersion() + ", inspectStandardId=" + this.getInspectStandardId() + ", standardName=" + this.getStandardName() + ", beginTime=" + this.getBeginTime() + ", endTime=" + this.getEndTime() + ", gmtCreate=" + this.getGmtCreate() + ", gmtModified=" + this.getGmtModified() + ", deviceIds=" + this.getDeviceIds() + ", inspectionItem=" + this.getInspectionItem() + ")";
    }
}
