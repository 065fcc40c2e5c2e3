/*
 * Excel template row for resetting parameters during an upgrade. Each field is bound to a column
 * header through @ExcelProperty. Six columns also carry an @ExcelValid message saying the column
 * must not be empty: battery type, package type, target version, measuring point id, value source
 * and check. Only originVersion and fixedValue have no such message, so they may be left blank.
 * Values are held as strings, except valueSource and checkMust, which are Integers.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;

/**
 * There is no toString, so logging a row prints only the default identity string.
 */
public class UpgradeParamResetTplBean {
    /**
     * 电池类型
     */
    @ExcelProperty(value = "电池类型")
    @ExcelValid(message = "【电池类型】列数据不能为空")
    private String bmsVersion;
    /**
     * 类型
     */
    @ExcelProperty(value = "升级包类型")
    @ExcelValid(message = "【升级包类型】列数据不能为空")
    private String type;
    /**
     * 升级包版本号
     */
    @ExcelProperty(value = "升级包版本号")
    @ExcelValid(message = "【升级包版本号】列数据不能为空")
    private String targetVersion;
    /**
     * 原版本号
     */
    @ExcelProperty(value = "原版本号")
    private String originVersion;
    /**
     * 测点ID
     */
    @ExcelProperty(value = "测点ID")
    @ExcelValid(message = "【测点ID】列数据不能为空")
    private String mpId;
    /**
     * 值来源
     */
    @ExcelProperty(value = "值来源")
    @ExcelValid(message = "【值来源】列数据不能为空")
    private Integer valueSource;
    /**
     * 校验
     */
    @ExcelProperty(value = "校验")
    @ExcelValid(message = "【校验】列数据不能为空")
    private Integer checkMust;
    /**
     * 默认值
     */
    @ExcelProperty(value = "默认值")
    private String fixedValue;

    /**
     * The column header reads "battery type" while the field is named bmsVersion, so a search for
     * one name will not find the other.
     */
    public String getBmsVersion() {
        return this.bmsVersion;
    }

    public String getType() {
        return this.type;
    }

    public String getTargetVersion() {
        return this.targetVersion;
    }

    public String getOriginVersion() {
        return this.originVersion;
    }

    /**
     * The measuring point id is kept as a string, so ids with leading zeros or letters keep their
     * exact text.
     */
    public String getMpId() {
        return this.mpId;
    }

    /**
     * valueSource is an Integer, so its cell must hold a whole number for EasyExcel to convert it.
     * The codes it may take are not defined here.
     */
    public Integer getValueSource() {
        return this.valueSource;
    }

    /**
     * checkMust is also an Integer code read from its column, and it is marked as required like
     * valueSource.
     */
    public Integer getCheckMust() {
        return this.checkMust;
    }

    public String getFixedValue() {
        return this.fixedValue;
    }

    public void setBmsVersion(String bmsVersion) {
        this.bmsVersion = bmsVersion;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public void setOriginVersion(String originVersion) {
        this.originVersion = originVersion;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public void setValueSource(Integer valueSource) {
        this.valueSource = valueSource;
    }

    public void setCheckMust(Integer checkMust) {
        this.checkMust = checkMust;
    }

    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }
}
