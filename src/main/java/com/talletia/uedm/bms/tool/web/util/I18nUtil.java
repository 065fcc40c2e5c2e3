/*
 * Resolves localized text in two ways: message codes through the Spring MessageSource, and inline
 * JSON labels keyed by language tag. The MessageSource is fetched lazily from SpringUtil on first
 * use and cached in a static field, so the Spring context must be up before the first lookup. The
 * overloads without a locale argument use the locale bound to the current thread by
 * LocaleContextHolder.
 */
package com.talletia.uedm.bms.tool.web.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * 国际化工具
 */
public final class I18nUtil {

    private static volatile MessageSource MESSAGE_SOURCE;

    public static Locale getLanguage() {
        return LocaleContextHolder.getLocale();
    }

    /**
     * 获取当前语言的国际化文本
     *
     * @param code 国际化对应的key
     * @return 国际化文本
     */
    public static String getI18n(String code) {
        // Without a default, Spring's MessageSource throws NoSuchMessageException when the code
        // has no message for the locale.
        return getMessageSource().getMessage(code, null, LocaleContextHolder.getLocale());
    }

    /**
     * 获取当前语言的国际化文本
     *
     * @param code           国际化对应的key
     * @param defaultMessage 默认文本
     * @return 国际化文本
     */
    public static String getI18n(String code, String defaultMessage) {
        // Returns defaultMessage instead of throwing when the code is absent.
        return getMessageSource().getMessage(code, null, defaultMessage, LocaleContextHolder.getLocale());
    }

    /**
     * 获取指定语言的国际化文本
     *
     * @param code   国际化文本key
     * @param locale 语言
     * @return 国际化文本
     */
    public static String getI18n(String code, Locale locale) {
        return getMessageSource().getMessage(code, null, locale);
    }

    /**
     * 根据对应语言获取带有占位符的国际化信息
     *
     * @param code 国际化code
     * @param args 国际化占位符
     * @return 国际化信息
     */
    public static String getI18nWithArgs(String code, Object[] args) {
        return getMessageSource().getMessage(code, args, LocaleContextHolder.getLocale());
    }

    /**
     * 根据对应语言获取带有占位符的国际化信息
     *
     * @param code 国际化code
     * @param args 占位符
     * @return 国际化信息
     */
    public static String getI18nWithArgs(String code, Object[] args, Locale locale) {
        return getMessageSource().getMessage(code, args, locale);
    }

    /**
     * 入参为json格式i18n，json内部以语言-地区大写（如：en-US,zh-CN）为key
     * ， 根据请求信息的Locale获取对应语言
     *
     * @param i18nString i18n，json 格式如{'zh-CN':'信息', 'en-US':'info'}
     * @return locale对应的i18n
     */
    public static String getI18nFromString(@Nullable String i18nString) {
        Locale locale = LocaleContextHolder.getLocale();
        return getI18nFromString(i18nString, locale);
    }

    public static String getI18nFromString(@Nullable String i18nString, @Nonnull Locale locale) {
        // Null or blank input comes back unchanged, so null stays null.
        if (StringUtils.isBlank(i18nString)) {
            return i18nString;
        }
        JSONObject jsonObject = JSON.parseObject(i18nString);
        // toLanguageTag yields hyphenated tags, e.g. Locale.SIMPLIFIED_CHINESE gives "zh-CN",
        // matching the JSON keys. A language-only locale such as "en" finds no "en-US" entry and
        // falls back to the default locale's tag.
        Object o = jsonObject.get(locale.toLanguageTag());
        if (o == null) {
            // 指定语言不存在时回退到系统默认语言
            o = jsonObject.get(Locale.getDefault().toLanguageTag());
        }
        // Null when neither the requested tag nor the default tag is present.
        return o == null ? null : o.toString();
    }

    private static MessageSource getMessageSource() {
        // Double-checked locking: the volatile field makes the bean written inside the lock
        // visible to threads that take the unlocked fast path.
        if (MESSAGE_SOURCE == null) {
            synchronized (I18nUtil.class) {
                if (MESSAGE_SOURCE == null) {
                    MESSAGE_SOURCE = SpringUtil.getBean(MessageSource.class);
                }
            }
        }
        return MESSAGE_SOURCE;
    }


}
