/*
 * Holds one row of an alarm-attribute sheet, with each field bound to a column by its header text.
 * Every column carries a message saying it must not be empty, and the name column also carries a
 * message for malformed JSON.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import com.talletia.uedm.bms.tool.web.annotation.TypeIsJSON;
import lombok.Data;

/**
 * 告警属性Bean
 */
@Data
public class AlarmAttributeBean {

    @ExcelProperty(value = "告警属性ID")
    @ExcelValid(message = "【告警属性ID】列不能有空数据")
    private String id;

    @ExcelProperty(value = "BMS版本")
    @ExcelValid(message = "【BMS版本】列不能有空数据")
    private String protocol;

    /**
     * The name cell is expected to hold JSON text, not a plain name.
     */
    @ExcelProperty(value = "告警属性名称")
    @ExcelValid(message = "【告警属性名称】列不能有空数据")
    @TypeIsJSON(message = "【告警属性名称】列Json格式错误")
    private String name;

    @ExcelProperty(value = "告警级别测点ID")
    @ExcelValid(message = "【告警级别测点ID】列不能有空数据")
    private String levelMpId;

    @ExcelProperty(value = "告警干节点测点ID")
    @ExcelValid(message = "【告警干节点测点ID】列不能有空数据")
    private String dryMapId;

}
