/*
 * Picks the request's language from the Accept-Language header and uses it to choose a value out
 * of a JSON map from language tag to text. languageOptionMap normalizes both hyphen and underscore
 * tags to the hyphen form. An unknown or blank language, or a call made outside a request,
 * resolves to "zh-CN".
 */
package com.talletia.uedm.bms.tool.web.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class I18nUtils {

    private static final Logger log = LoggerFactory.getLogger(I18nUtils.class);
    private static final Map<String, String> languageOptionMap = new HashMap<>();

    static {
        languageOptionMap.put("en-US", "en-US");
        languageOptionMap.put("zh-CN", "zh-CN");
        languageOptionMap.put("en_US", "en-US");
        languageOptionMap.put("zh_CN", "zh-CN");
    }

    /**
     * 获取多语言字段的当前语言的值
     *
     * @param field field,如：{"zh-CN":"asdds","en-US":"g4dfg"}
     * @return 当前语言，如果field为空，返回field自身
     */
    public static String getMapFieldByLanguage(String field) {
        return getMapFieldByLanguage(field, getLanguage());
    }

    /**
     * 获取多语言字段的当前语言的值
     *
     * @param field          field,如：{"zh-CN":"asdds","en-US":"g4dfg"}
     * @param languageOption languageOption, 如 en-US、zh_CN
     * @return languageOption对应语言，如果field为空，返回field自身
     */
    public static String getMapFieldByLanguage(String field, String languageOption) {
        try {
            Map<String, String> map = (Map<String, String>) JsonUtils.jsonToObject(field, Map.class, String.class, String.class);
            // Unknown options default to zh-CN; a parse failure, a null map or a missing language
            // key each return the input field unchanged.
            String convertLanguage = languageOptionMap.getOrDefault(languageOption, "zh-CN");
            if (map == null) {
                return field;
            }
            return map.getOrDefault(convertLanguage, field);
        } catch (Exception e) {
            log.warn("field is not a valid json, return field itself : {}", field);
            return field;
        }
    }

    private static String getLanguage() {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return getLanguage(requestAttributes);
    }

    private static String getLanguage(ServletRequestAttributes requestAttributes) {
        if (requestAttributes == null) {
            return "zh-CN";
        }
        HttpServletRequest request = requestAttributes.getRequest();
        String language = request.getHeader("Accept-Language");
        if (StringUtils.isBlank(language)) {
            log.warn("request header not found language info,use default");
            return "zh-CN";
        }
        // Takes the first listed tag the map knows. For "fr,zh-CN;q=0.8", "fr" is skipped, and
        // "zh-CN;q=0.8" has its q-value stripped and matches.
        for (String part : language.split(",")) {
            String tag = part.split(";")[0].trim();
            if (languageOptionMap.containsKey(tag)) {
                return tag;
            }
        }
        // With no known tag the raw header is returned; getRequestLanguage then maps it to zh-CN,
        // and getMapFieldByLanguage reaches zh-CN through its own default.
        return language;
    }

    // 返回请求语言对应的标准语言标识，未知时默认 zh-CN
    public static String getRequestLanguage() {
        // Also turns an underscore tag such as "en_US" into "en-US".
        return languageOptionMap.getOrDefault(getLanguage(), "zh-CN");
    }


}
