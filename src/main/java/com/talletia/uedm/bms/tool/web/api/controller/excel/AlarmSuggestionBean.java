/*
 * Binds one row of an alarm-suggestion sheet by header text: a measuring-point id, a version and
 * the suggestion in Chinese and in English. Each column carries a must-not-be-empty message.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import lombok.Data;

/**
 * @Description 告警建议BEAN
 */
@Data
public class AlarmSuggestionBean {

    @ExcelProperty(value = "测点id")
    @ExcelValid(message = "【测点id】列不能有空数据")
    private String id;

    @ExcelProperty(value = "版本")
    @ExcelValid(message = "【版本】列不能有空数据")
    private String version;

    @ExcelProperty(value = "建议中文")
    @ExcelValid(message = "【建议中文】列不能有空数据")
    private String suggestionZh;

    @ExcelProperty(value = "建议英文")
    @ExcelValid(message = "【建议英文】列不能有空数据")
    private String suggestionEn;
}
