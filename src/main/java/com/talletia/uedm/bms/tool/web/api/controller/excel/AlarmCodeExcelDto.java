/*
 * Binds one row of an alarm-code sheet by header text. Each column carries a must-not-be-empty
 * message, and the name column also carries a JSON-format message.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import com.talletia.uedm.bms.tool.web.annotation.TypeIsJSON;
import lombok.Data;

/**
 * 告警码信息
 */
@Data
@ExcelIgnoreUnannotated
public class AlarmCodeExcelDto {
    @ExcelProperty("ID")
    @ExcelValid(message = "【ID】列不能有空数据")
    private String id;
    @ExcelProperty("BMS版本")
    @ExcelValid(message = "【BMS版本】列不能有空数据")
    private String protocol;
    @ExcelProperty("告警码")
    @ExcelValid(message = "【告警码】列不能有空数据")
    private String code;
    @ExcelProperty("告警名称")
    @ExcelValid(message = "【告警名称】列不能有空数据")
    @TypeIsJSON(message = "【告警名称】列Json格式错误")
    private String name;
    /**
     * These are Boolean fields, so on reading the cell text must convert to true or false. Both
     * this field and isInspect are required.
     */
    @ExcelProperty("是否复合")
    @ExcelValid(message = "【是否复合】列不能有空数据")
    private Boolean isMulti;
    @ExcelProperty("是否巡检")
    @ExcelValid(message = "【是否巡检】列不能有空数据")
    private Boolean isInspect;
}
