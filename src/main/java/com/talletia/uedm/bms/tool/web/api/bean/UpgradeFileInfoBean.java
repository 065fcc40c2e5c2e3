/*
 * Spreadsheet row model for upgrade packages, built on EasyExcel annotations. Each @ExcelProperty
 * gives the column header for a field. @ExcelIgnore leaves id and updateTime out of the sheet, so
 * those two are only set in code. The accessors are plain, and toString prints all eight fields.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

/**
 * Unlike UpgradeFileBean, this class has no fileName field, so a sheet built from it carries only
 * the file id.
 */
public class UpgradeFileInfoBean {
    /**
     * id
     */
    @ExcelIgnore
    private String id;
    /**
     * 型号
     */
    @ExcelProperty("电池型号")
    private String batteryModel;
    /**
     * 类型
     */
    @ExcelProperty("升级包类型")
    private String type;
    /**
     * 升级包版本号
     */
    @ExcelProperty("升级包版本号")
    private String version;
    /**
     * fileId
     */
    @ExcelProperty("文件Id")
    private String fileId;
    /**
     * bms适用版本
     */
    @ExcelProperty("bms升级文件适用版本")
    private String fileUseVersion;
    /**
     * 更新时间
     */
    @ExcelIgnore
    private String updateTime;
    /**
     * 描述
     */
    @ExcelProperty("描述")
    private String description;

    /**
     * id is ignored in Excel, so reading a sheet leaves it null until code sets it.
     */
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
     * This column carries the file id as text.
     */
    public String getFileId() {
        return this.fileId;
    }

    /**
     * The header names this column as the BMS versions the upgrade file applies to. The value
     * itself stays one free-form string.
     */
    public String getFileUseVersion() {
        return this.fileUseVersion;
    }

    /**
     * updateTime is also excluded from the sheet, so an imported row has no update time unless one
     * is set afterwards.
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
        // Includes the two Excel-ignored fields, so the log output shows values that never appear
        // in the sheet.
        return "UpgradeFileInfoBean(id=" + this.getId() + ", batteryModel=" + this.getBatteryModel() + ", type=" + this.getType() + ", version=" + this.getVersion() + ", fileId=" + this.getFileId() + ", fileUseVersion=" + this.getFileUseVersion() + ", updateTime=" + this.getUpdateTime() + ", description=" + this.getDescription() + ")";
    }
}
