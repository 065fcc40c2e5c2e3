package com.talletia.uedm.bms.tool.web.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 校验服务
 * </p>
 *
 */
public class VerifyUtil {
    // sn 包含数字和字母 1-20
    public static final String SN_PATTERN = "^[a-zA-Z\\d]{1,20}$";

    /**
     * 校验 sn
     * @param sn
     * @return
     */
    public static boolean checkSN(String sn) {
        // Whole-string match of 1 to 20 ASCII letters or digits; a null sn throws
        // NullPointerException.
        Pattern pattern = Pattern.compile(SN_PATTERN);
        Matcher matcher = pattern.matcher(sn);
        return matcher.matches();
    }
}
