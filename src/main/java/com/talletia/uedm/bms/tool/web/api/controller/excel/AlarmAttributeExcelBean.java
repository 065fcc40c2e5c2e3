/*
 * Describes the alarm-attribute sheet layout with Chinese headers. The nested En class has the
 * same columns under English headers. In both, @ExcelIgnoreUnannotated limits the sheet to the
 * four annotated fields.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

/**
 * 告警属性EXCEL表格实体
 */
@Data
@ExcelIgnoreUnannotated
public class AlarmAttributeExcelBean {

    @ExcelProperty("序号")
    private String index;

    @ExcelProperty(value = "名称")
    private String name;

    private String deviceIndex;

    private String pointIndex;

    @ExcelProperty("等级")
    private String level;

    @ExcelProperty("干接口")
    private String dryContact;

    @Data
    @ExcelIgnoreUnannotated
    public static class En {
        @ExcelProperty("Index")
        private String index;

        @ExcelProperty(value = "Name")
        private String name;

        private String deviceIndex;

        private String pointIndex;

        @ExcelProperty(value = "Level")
        private String level;

        @ExcelProperty("Dry-Contact")
        private String dryContact;
    }
}
