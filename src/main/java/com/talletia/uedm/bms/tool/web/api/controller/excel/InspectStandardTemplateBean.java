/*
 * Maps the inspection-standard template sheet, where each row pairs a point ID with a BMS version
 * and an integer type; all three columns carry a non-empty message.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>巡检标准模版导入Bean</p>
 */
@Getter
@Setter
@ToString
public class InspectStandardTemplateBean {

    @ExcelProperty("测点")
    @ExcelValid(message = "【测点】列不能有空数据")
    private String id;

    @ExcelProperty("版本")
    @ExcelValid(message = "【版本】列不能有空数据")
    private String bmsVersion;

    @ExcelProperty("类型")
    @ExcelValid(message = "【类型】列不能有空数据")
    private Integer type;
}
