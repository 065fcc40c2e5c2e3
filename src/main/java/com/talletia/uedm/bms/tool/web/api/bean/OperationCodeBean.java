package com.talletia.uedm.bms.tool.web.api.bean;

import com.talletia.uedm.bms.tool.web.api.controller.excel.OperationCodeExcelDto;

/**
 * 操作码信息 as stored: the same fields as the imported row.
 */
public class OperationCodeBean extends OperationCodeExcelDto {
}
