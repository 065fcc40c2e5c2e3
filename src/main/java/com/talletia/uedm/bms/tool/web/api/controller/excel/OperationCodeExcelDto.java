/*
 * Maps rows of the operation-code sheet, in which ID, BMS version, code and its text carry
 * non-empty messages, while the sort value may be left blank.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@ExcelIgnoreUnannotated
public class OperationCodeExcelDto {

    @ExcelProperty("ID")
    @ExcelValid(message = "【ID】列不能有空数据")
    private String id;

    @ExcelProperty("BMS版本")
    @ExcelValid(message = "【BMS版本】列不能有空数据")
    private String bmsVersion;

    @ExcelProperty("操作码")
    @ExcelValid(message = "【操作码】列不能有空数据")
    private String code;

    @ExcelProperty("操作信息")
    @ExcelValid(message = "【操作信息】列不能有空数据")
    private String name;

    @ExcelProperty("排序值")
    private Integer sortNo;
}
