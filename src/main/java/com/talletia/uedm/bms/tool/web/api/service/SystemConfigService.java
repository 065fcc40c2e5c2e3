/*
 * Declares saving and reading the language setting, saving a key and value with a boolean result,
 * and loading a SystemConfig for a language.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.SystemConfig;

public interface SystemConfigService {

    boolean saveLanguage(String language);

    String getLanguage();

    boolean saveConfig(String key, String value);

    SystemConfig getConfig(String language);

}
