/*
 * Binds one row of an alarm-configuration sheet by header text: BMS version, measuring point,
 * threshold, alarm code and type. Each column carries a must-not-be-empty message.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import lombok.Data;

@Data
@ExcelIgnoreUnannotated
public class AlarmConfigExcelDto {
    @ExcelProperty("BMS版本")
    @ExcelValid(message = "【BMS版本】列不能有空数据")
    private String bmsVersion;
    @ExcelProperty("测点ID")
    @ExcelValid(message = "【测点ID】列不能有空数据")
    private String mpId;
    /**
     * The threshold is read as a String, so no numeric conversion takes place when the row is
     * bound.
     */
    @ExcelProperty("告警阈值")
    @ExcelValid(message = "【告警阈值】列不能有空数据")
    private String value;
    @ExcelProperty("告警码")
    @ExcelValid(message = "【告警码】列不能有空数据")
    private String alarmCode;
    @ExcelProperty("类型")
    @ExcelValid(message = "【类型】列不能有空数据")
    private String alarmType;
}
