/*
 * Export row types for operation records: EasyExcel takes column headers from @ExcelProperty,
 * Chinese in the outer class and English in the nested class.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 操作记录出参
 */
@ToString
@Getter
@Setter
public class HistoryOperationRecordVo {

    @ExcelProperty(value = "操作类型名称")
    private String name;

    @ExcelProperty(value = "操作内容")
    private String opInfo;

    @ExcelProperty(value = "操作时间")
    private String opTime;

    /**
     * Same three field names as the outer class, so values can be copied field by field.
     */
    @ToString
    @Getter
    @Setter
    public static class HistoryOperationRecordEn {

        @ExcelProperty(value = "Operation Type")
        private String name;

        @ExcelProperty(value = "Operation Content")
        private String opInfo;

        @ExcelProperty(value = "Operation Time")
        private String opTime;

    }
}
