/*
 * Holds one spreadsheet row read by EasyExcel. Because of @ExcelIgnoreUnannotated, only the three
 * annotated fields are bound, each from a fixed column index rather than by header text, and every
 * value is kept as a String.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.DateTimeFormat;

/**
 * @Description:数据表接收类
 */
@ExcelIgnoreUnannotated
public class SnapshotExcelBean {

    /**
     * Column 0. When the cell holds a date, EasyExcel renders it into this String using the given
     * pattern.
     */
    @ExcelProperty(value = "时间日期", index = 0)
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    private String date;

    /**
     * soc
     */
    @ExcelProperty(value = "电池组剩余容量", index = 36)
    private String soc;

    /**
     * 电压
     */
    @ExcelProperty(value = "电池组电压", index = 34)
    private String voltage;

    private String createTime;

    public String getDate() {
        return date;
    }

    public String getSoc() {
        return soc;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "SnapshotExcelBean(" +
                "date=" + getDate() +
                ", soc=" + getSoc() +
                ", voltage=" + getVoltage() +
                ", createTime=" + getCreateTime() +
                ')';
    }
}
