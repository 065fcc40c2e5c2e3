package com.talletia.uedm.bms.tool.web.api.bean;

import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmCodeExcelDto;

/**
 * 告警码信息 as stored: the same fields as the imported row.
 */
public class AlarmCodeBean extends AlarmCodeExcelDto {
}
