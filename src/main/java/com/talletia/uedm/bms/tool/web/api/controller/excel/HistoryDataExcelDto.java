/*
 * Carries one historical-data row for EasyExcel, with Chinese headers outside and English ones in
 * the nested class. Unlike the alarm and live-data beans, the device identifier and point index
 * are real columns here. The internal code and the multi flag stay off the sheet. Equality is
 * defined by hand over the row's identity rather than its values.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.google.common.base.Objects;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@ExcelIgnoreUnannotated
public class HistoryDataExcelDto {
    // 序号
    @ExcelProperty("序号")
    private String index;

    // 测点名称
    @ExcelProperty("测点名称")
    private String name;

    // 设备
    @ExcelProperty("设备标识")
    private String deviceIndex;

    // 单体序号
    @ExcelProperty("测点索引")
    private String pointIndex;

    // 值
    @ExcelProperty("值")
    private String val;

    @ExcelProperty("单位")
    private String unit;

    @ExcelProperty("数据时间")
    private String curTime;

    // 内码
    private String mpId;

    private Boolean isMulti;

    /**
     * Hashes only the device identifier, point index and internal code, which keeps it consistent
     * with equals. Guava's helper accepts nulls, so a row with all three unset still hashes.
     */
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.deviceIndex, this.pointIndex, this.mpId});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            HistoryDataExcelDto that = (HistoryDataExcelDto) o;
            // Two rows for device D1, point 3 and internal code M7 are equal even when their
            // value, unit or data time differ, so a HashSet keeps only the first one added.
            return Objects.equal(this.deviceIndex, that.deviceIndex) && Objects.equal(this.pointIndex, that.pointIndex) && Objects.equal(this.mpId, that.mpId);
        } else {
            return false;
        }
    }

    @Getter
    @Setter
    @ToString
    public static class HistoryDataExcelDtoEn {

        @ExcelProperty("Index")
        private String index;

        @ExcelProperty("Measure Point Name")
        private String name;

        @ExcelProperty("Device Index")
        private String deviceIndex;

        @ExcelProperty("Point Index")
        private String pointIndex;

        @ExcelProperty("Value")
        private String val;

        @ExcelProperty("Unit")
        private String unit;

        @ExcelProperty("Data Time")
        private String curTime;
    }
}
