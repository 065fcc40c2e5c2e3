/*
 * Holds a handling suggestion keyed by alarm code and version, with separate Chinese and English
 * text. Callers choose the language; nothing here selects one.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.ToString;

@ToString
public class AlarmSuggestion {
    /**
     * 告警码
     */
    private String id;
    /**
     * 版本
     */
    private String version;
    /**
     * 中文
     */
    private String suggestionZh;
    /**
     * 英文
     */
    private String suggestionEn;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getSuggestionZh() {
        return suggestionZh;
    }

    public String getSuggestionEn() {
        return suggestionEn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSuggestionZh(String suggestionZh) {
        this.suggestionZh = suggestionZh;
    }

    public void setSuggestionEn(String suggestionEn) {
        this.suggestionEn = suggestionEn;
    }
}
