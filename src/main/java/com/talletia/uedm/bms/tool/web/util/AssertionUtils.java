package com.talletia.uedm.bms.tool.web.util;

import com.talletia.uedm.bms.tool.web.common.exception.IllegalParameterException;

import org.springframework.util.Assert;

/**
 * 断言工具类
 */
public class AssertionUtils {

    private AssertionUtils() {
    }

    public static void notNull(Object object, String message) {
        Assert.notNull(object, message);
    }

    public static void notBlank(String text, String message) {
        Assert.hasText(text, message);
    }

    /**
     * A missing request parameter: answered to the client as ILLEGAL_PARAMS with this message.
     */
    public static void parameterNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalParameterException(message);
        }
    }
}
