/*
 * Looks up the handling suggestion for a measure point in the language that I18nUtil reports, and
 * bulk-saves suggestion rows through MybatisBatchUtil with one insert-or-update per item.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmSuggestion;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmSuggestionBean;
import com.talletia.uedm.bms.tool.web.api.mapper.AlarmSuggestionMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmSuggestionService;
import com.talletia.uedm.bms.tool.web.common.exception.IllegalParameterException;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.util.List;
import java.util.Locale;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 告警处理建议实现类
 */
@Service
public class AlarmSuggestionServiceImpl implements AlarmSuggestionService {
    private static final Logger log = LoggerFactory.getLogger(AlarmSuggestionServiceImpl.class);
    @Resource
    private MybatisBatchUtil batchUtil;
    @Resource
    private AlarmSuggestionMapper alarmSuggestionMapper;

    @Override
    public String getAlarmSuggestion(String mpId) {

        // A null, empty or whitespace-only id is rejected with IllegalParameterException before
        // any query runs.
        if (StringUtils.isBlank(mpId)) {
            throw new IllegalParameterException();
        }
        AlarmSuggestion result = alarmSuggestionMapper.selectAlarmSuggestion(mpId);

        if (null != result) {

            // The English text is returned only when I18nUtil returns the Locale.US constant;
            // every other locale gets the Chinese text.
            if (I18nUtil.getLanguage() == Locale.US) {
                return result.getSuggestionEn();
            }
            return result.getSuggestionZh();
        }
        // When no suggestion is stored for the id, the result is an empty string rather than null.
        return "";
    }

    @Transactional
    @Override
    public boolean batchSave(List<AlarmSuggestionBean> list) {
        // Any exception from the batch is logged and turned into false rather than thrown, so
        // callers learn of a failure only through the return value.
        try {
            batchUtil.batchUpdateOrInsert(list, AlarmSuggestionMapper.class, (item, mapper) -> {
                return mapper.insertOrUpdate(item);
            });
            return true;
        } catch (Exception e) {
            log.error("", e);
            return false;
        }
    }
}
