/*
 * Describes one historical-alarm row for EasyExcel with Chinese headers, plus a nested variant
 * that carries the same fields under English headers. Only header-annotated fields become columns,
 * so the device identifier stays off the sheet in both variants.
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
public class HistoryAlarmExcelDto {
    // 告警序号
    @ExcelProperty("序号")
    private String index;

    // 告警名称
    @ExcelProperty("告警名称")
    private String name;

    // 所属设备表识
    private String deviceIndex;

    @ExcelProperty("单体序号")
    private String pointIndex;

    @ExcelProperty("开始时间")
    private String startTime;

    /**
     * Start and end times are held as strings, so the sheet shows whatever text the caller set
     * rather than a date cell.
     */
    @ExcelProperty("结束时间")
    private String endTime;

    @Getter
    @Setter
    @ToString
    @ExcelIgnoreUnannotated
    public static class HistoryAlarmExcelDtoEn {

        @ExcelProperty("Index")
        private String index;

        @ExcelProperty("Alarm Name")
        private String name;

        private String deviceIndex;

        @ExcelProperty("Unit No")
        private String pointIndex;

        @ExcelProperty("Start Time")
        private String startTime;

        @ExcelProperty("End Time")
        private String endTime;
    }

}
