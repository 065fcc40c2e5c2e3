/*
 * Masks sensitive text by type, and PHONE is the only type. A null type, blank content or
 * unhandled type returns the content unchanged.
 */
package com.talletia.uedm.bms.tool.web.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 脱敏工具
 */
public class DesensitizationUtil {

    public enum DesensitizationEnum {
        PHONE("PHONE");

        private final String code;

        DesensitizationEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matching is exact and case-sensitive. A blank or unknown code gives null, which
         * desensitize treats as no masking.
         */
        public static DesensitizationEnum valOf(String code) {
            if(StringUtils.isNotBlank(code)) {
                for (DesensitizationEnum item : values()) {
                    if(item.getCode().equals(code)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    public static String desensitize(String content, DesensitizationEnum type) {
        if(null == type || StringUtils.isBlank(content)) {
            return content;
        }

        if(type == DesensitizationEnum.PHONE) {
            return desensitizePhone(content);
        }

        return content;
    }

    /**
     * 手机号码脱敏
     * @param phoneNumber 手机号码
     * @return ******+后4位
     */
    private static String desensitizePhone(String phoneNumber){
        // Each run of at least five characters (a leading plus or word character, then word
        // characters) keeps only its last four; for example, +123456789 becomes ******6789.
        // Shorter runs are left unchanged.
        return phoneNumber.replaceAll("(\\+|\\w)\\w*(\\w{4})","******$2");
    }
}
