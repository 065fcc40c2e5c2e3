/*
 * Holds one measurement-point row for EasyExcel, with Chinese headers on the outer class and
 * English ones on the nested class. Because unannotated fields are ignored, only header-annotated
 * fields become columns. The internal code, device identifier and desensitization marker ride
 * along on the object but never reach the sheet.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@ExcelIgnoreUnannotated
public class DataExcelBean {
    // 内码
    private String mpId;

    // 测点序号
    @ExcelProperty("序号")
    private String index;

    // 测点名称
    @ExcelProperty("测点名称")
    private String name;

    // 所属设备标识
    private String deviceIndex;

    // 单体序号（标签）
    @ExcelProperty("单体序号")
    private String pointIndex;

    @ExcelProperty("值")
    private String val;

    @ExcelProperty("单位")
    private String unit;

    @ExcelProperty("当前时间")
    private String curTime;

    // 脱敏标记
    private String desensitization;

    @Getter
    @Setter
    @ToString
    @ExcelIgnoreUnannotated
    public static class DataExcelBeanEn {

        @ExcelProperty("Index")
        private String index;

        @ExcelProperty("Measure Point Name")
        private String name;

        /**
         * Has no header, so this field stays off the English sheet, just like its counterpart in
         * the outer class.
         */
        private String deviceIndex;

        @ExcelProperty("Unit No")
        private String pointIndex;

        @ExcelProperty("Value")
        private String val;

        @ExcelProperty("Unit")
        private String unit;

        @ExcelProperty("Current Time")
        private String curTime;
    }
}
