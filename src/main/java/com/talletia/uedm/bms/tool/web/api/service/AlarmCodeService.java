/*
 * Declares alarm code operations: listing every code or those matching a sample bean,
 * batch-inserting excel DTOs, and deleting all codes with an int result.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmCodeBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmCodeExcelDto;

import java.util.List;

public interface AlarmCodeService {

    List<AlarmCodeBean> selectList();

    void batchInsert(List<AlarmCodeExcelDto> list);

    int deleteAll();

    List<AlarmCodeBean> selectByCondition(AlarmCodeBean alarmCode);
}
