/*
 * MyBatis mapper for alarm suggestions, which are written from import beans and read by alarm
 * code.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmSuggestion;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmSuggestionBean;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AlarmSuggestionMapper {
    int deleteAll(AlarmSuggestionBean bean);

    int insertOrUpdate(AlarmSuggestionBean bean);

    /**
     * Returns a single object, so MyBatis gives null when no row matches and throws when several
     * do.
     */
    AlarmSuggestion selectAlarmSuggestion(String code);
}
