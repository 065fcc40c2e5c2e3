/*
 * Persists named configuration entries, including the UI language, through SystemConfigMapper.
 * saveConfig builds a row that uses the current time as both create and update time and upserts it
 * by code. saveLanguage and getLanguage use it under the key Accept-Language. getLanguage falls
 * back to the zh-CN tag when no row exists.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.SystemConfig;
import com.talletia.uedm.bms.tool.web.api.mapper.SystemConfigMapper;
import com.talletia.uedm.bms.tool.web.api.service.SystemConfigService;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.time.LocalDateTime;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统配置服务类
 */
@Service
public class SystemConfigServiceImpl implements SystemConfigService {
    
    @Autowired
    private SystemConfigMapper systemConfigMapper;

    @Override
    public boolean saveLanguage(String language) {
        return saveConfig("Accept-Language", language);
    }

    @Override
    public String getLanguage() {
        SystemConfig config = getConfig("Accept-Language");
        if (config == null) {
            //默认语言
            return Locale.CHINA.toLanguageTag();
        }
        // The stored content is returned exactly as saved, with no fallback when it is empty.
        return config.getContent();
    }

    @Override
    public boolean saveConfig(String key, String content) {
        SystemConfig bean = new SystemConfig();
        bean.setCode(key);
        bean.setContent(content);
        bean.setCreateTime(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
        bean.setUpdateTime(bean.getCreateTime());
        // True only when the upsert reports at least one affected row.
        int r = systemConfigMapper.insertOrUpdateByCode(bean);
        return r > 0;
    }

    @Override
    public SystemConfig getConfig(String key) {
        return systemConfigMapper.selectByCode(key);
    }
}
