/*
 * Describes one upgrade package: its id, battery model, type and version, a file id and file name,
 * the BMS versions it applies to, an update time and a description. Every field is a string with
 * plain accessors and no checks, and toString prints all nine fields.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

/**
 * Has the same fields as UpgradeFileInfoBean plus fileName, and has no Excel annotations, so it is
 * not tied to any spreadsheet layout.
 */
public class UpgradeFileBean {
    /**
     * id
     */
    private String id;

    /**
     * 型号
     */
    private String batteryModel;
    /**
     * 类型
     */
    private String type;

    /**
     * 升级包版本号
     */
    private String version;

    /**
     * fileId
     */
    private String fileId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * bms适用版本
     */
    private String fileUseVersion;

    /**
     * 更新时间
     */
    private String updateTime;

    /**
     * 描述
     */
    private String description;

    public String getId() {
        return this.id;
    }

    public String getBatteryModel() {
        return this.batteryModel;
    }

    public String getType() {
        return this.type;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * fileId and fileName are set on their own, and nothing here keeps the two in step.
     */
    public String getFileId() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Holds the BMS versions the package applies to as one string. No list or range parsing
     * happens here.
     */
    public String getFileUseVersion() {
        return this.fileUseVersion;
    }

    /**
     * The update time is an unparsed string, so sorting by it is text ordering unless the caller
     * parses it first.
     */
    public String getUpdateTime() {
        return this.updateTime;
    }

    public String getDescription() {
        return this.description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUseVersion(String fileUseVersion) {
        this.fileUseVersion = fileUseVersion;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order. Unset values appear as "null".
        return "UpgradeFileBean(id=" + this.getId() + ", batteryModel=" + this.getBatteryModel() + ", type=" + this.getType() + ", version=" + this.getVersion() + ", fileId=" + this.getFileId() + ", fileName=" + this.getFileName() + ", fileUseVersion=" + this.getFileUseVersion() + ", updateTime=" + this.getUpdateTime() + ", description=" + this.getDescription() + ")";
    }
}
