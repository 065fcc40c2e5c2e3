/*
 * Maps rows of the point-permission sheet, each linking a BMS version, a role code and a point ID;
 * every column carries a non-empty message.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>测点权限导入Bean</p>
 */
@Getter
@Setter
@ToString
public class MpPermissionBean {

    @ExcelProperty("BMS版本")
    @ExcelValid(message = "【BMS版本】列不能有空数据")
    private String protocol;

    @ExcelProperty("角色编码")
    @ExcelValid(message = "【角色编码】列不能有空数据")
    private String role;

    @ExcelProperty("测点ID")
    @ExcelValid(message = "【测点ID】列不能有空数据")
    private String mpId;
}
