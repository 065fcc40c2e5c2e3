/*
 * Declares lookup of one suggestion string per alarm code and a boolean-returning bulk save of
 * suggestion beans.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmSuggestionBean;

import java.util.List;

public interface AlarmSuggestionService {

    String getAlarmSuggestion(String alarmCode);

    boolean batchSave(List<AlarmSuggestionBean> list);
}
