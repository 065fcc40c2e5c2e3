/*
 * Declares how alarm configuration beans are listed for a given type string and how a batch of
 * excel DTOs is inserted.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmConfigBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmConfigExcelDto;

import java.util.List;

public interface AlarmConfigService {

    List<AlarmConfigBean> selectList(String type);

    void batchInsert(List<AlarmConfigExcelDto> list);
}
