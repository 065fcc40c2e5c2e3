/*
 * Validates 12-character authorization codes bound to this machine's serial number. decodeAuthCode
 * first splits the code into interleaved pieces: four hex date characters, one level character and
 * seven check characters. It turns the date into a calendar day through hex2binary and
 * binaryToDecimal, and recomputes the expected check from the date, level and
 * CommonUtils.getLocalSN() using two SHA-256 rounds. The resulting AuthCodeBean is marked invalid
 * on a bad date, a check mismatch or a passed expiry.
 */
package com.talletia.uedm.bms.tool.web.util;

import com.talletia.uedm.bms.tool.web.api.bean.AuthCodeBean;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthCodeUtils {
    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(AuthCodeUtils.class);

    /**
     * 基础年份
     */
    private static final Integer BASEYEAR = 2000;

    /**
     * 字符'9'的ASCII码
     */
    private static final Integer NUMBER = 57;

    /**
     * 授权码长度
     */
    private static final int AUTH_CODE_LEN = 12;

    /**
     * @param authCode
     * @return 获取AuthCodeBean
     * @Title: decodeAuthCode
     * @Description: 根据授权码获取AuthCodeBean
     */
    public static AuthCodeBean decodeAuthCode(String authCode) {
        try {
            // Blank or wrong-length input returns null rather than an invalid bean. Any later
            // exception, such as a non-hex date part, also ends in null through the catch below.
            if (StringUtils.isBlank(authCode) || authCode.length() != AUTH_CODE_LEN) {
                return null;
            }

            // 编码的日期
            String dateStr = getDateStr(authCode);

            // 等级
            String levelStr = getLevelStr(authCode);

            //  校验码
            String codeStr = getValidateStr(authCode);

            /* 反解析出授权码对应到的日期 */
            Date date = decodeDate(dateStr);

            /* 获取解析之后的校验码 */
            String validateCode = getValidateCode(dateStr, levelStr, CommonUtils.getLocalSN());

            AuthCodeBean bean = new AuthCodeBean();
            // Expiry is midnight at the start of the encoded day, so the code counts as expired as
            // soon as that day begins.
            if (date == null || !validateCode.equals(codeStr) || date.getTime() < (new Date()).getTime()) {

                // 授权码无效
                bean.setIsValid(false);
            }

            bean.setAuthCode(authCode);
            bean.setExpiryDate(date);
            bean.setLevel(levelStr);

            return bean;
        } catch (Exception e) {
            log.error("decodeAuthCode error: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 获取编码的日期
     *
     * @param authCode
     * @return
     */
    public static String getDateStr(String authCode) {
        StringBuilder sb = new StringBuilder();

        // Date characters come from positions 3, 5, 7 and 1, in that order. Together with the
        // level at position 9 and the check characters from the even positions plus 11, each of
        // the 12 characters is used exactly once.
        sb.append(authCode.substring(3, 4));
        sb.append(authCode.substring(5, 6));
        sb.append(authCode.substring(7, 8));
        sb.append(authCode.substring(1, 2));

        return sb.toString();
    }

    /**
     * 获取等级
     *
     * @param authCode
     * @return
     */
    public static String getLevelStr(String authCode) {
        StringBuilder sb = new StringBuilder();

        sb.append(authCode.substring(9, 10));

        return sb.toString();
    }

    /**
     * 获取 校验码
     *
     * @param authCode
     * @return
     */
    public static String getValidateStr(String authCode) {
        StringBuilder sb = new StringBuilder();

        // Check characters are read backwards from position 11 through the even positions. This
        // gives seven characters to compare with the seven returned by getValidateCode.
        sb.append(authCode.substring(11, 12));
        sb.append(authCode.substring(10, 11));
        sb.append(authCode.substring(8, 9));
        sb.append(authCode.substring(6, 7));
        sb.append(authCode.substring(4, 5));
        sb.append(authCode.substring(2, 3));
        sb.append(authCode.substring(0, 1));

        return sb.toString();
    }

    /**
     * @Title: decodeDate
     * @Description: 反解析出日期
     *
     * @param dateStr
     * @return
     */
    public static Date decodeDate(String dateStr) {
        String binary = hex2binary(dateStr);

        // The 16 bits split into three fields: 7 bits of year offset added to 2000 (0 to 127), 4
        // bits of month and 5 bits of day. If DateTimeUtils.getDateTime throws ParseException, the
        // date stays null and the code is marked invalid.
        String year1 = binaryToDecimal(binary.substring(0, 7));
        Integer year = (Integer.valueOf(year1) + BASEYEAR);
        Integer month = Integer.valueOf(binaryToDecimal(binary.substring(7, 11)));
        Integer day = Integer.valueOf(binaryToDecimal(binary.substring(11, 16)));

        String timeStr = year + "-" + month + "-" + day + " 00:00:00";
        Date date = null;

        try {
            date = DateTimeUtils.getDateTime(timeStr);
        } catch (ParseException e) {
            log.error("", e);
        }

        return date;
    }

    /**
     * @param dateStr
     *            编码的日期（十六进制字符串）
     * @param levelStr
     *            等级
     * @param sn
     * @return
     * @Title: getValidateCode
     * @Description: 获取校验码
     */
    public static String getValidateCode(String dateStr, String levelStr, String sn) {
        // rid is the date plus the level, five characters in all. Hashing it together with the
        // serial number makes the expected check depend on the device. The second hash input is
        // the first hash with its characters 6 and 7 replaced by the first two characters of rid.
        String rid = dateStr + levelStr;
        String str = sn + rid;

        // 对str倒序
        String reverseStr = new StringBuffer(str).reverse().toString();

        // 倒序后的值与rid组合
        String str1 = reverseStr + rid;

        // 加密
        String str2 = getSHA256(str1);

        // 前六位、rid前两位和第八位之后的部分组合成新的字符串
        String str3 = str2.substring(0, 6) + rid.substring(0, 2) + str2.substring(8);

        String str4 = getSHA256(str3);
        char[] chars = str4.toCharArray();

        StringBuilder sb = new StringBuilder();

        for (char c : chars) {
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }

        // The SHA-256 hex may hold fewer than seven digits. In that case the builder is cut back
        // to its last digit and the whole hash is walked again, with letters mapped to digits by
        // getMaxAscii, so at least seven characters exist.
        if (sb.length() < 7) {
            sb.delete(0, sb.length() - 1);
            log.info("getValidateCode sb:{}", sb);

            for (char c : chars) {
                if (Character.isDigit(c)) {
                    sb.append(c);
                } else {
                    int byteAscii = Integer.valueOf(c);
                    Integer maxAscii = getMaxAscii(byteAscii);
                    sb.append((char) maxAscii.intValue());
                }
            }
        }

        String result = sb.substring(0, 7);

        return result;
    }

    /**
     * @param num
     * @return
     * @Title: getMaxAscii
     * @Description: 格式化获取字符串
     */
    public static Integer getMaxAscii(Integer num) {
        // Steps down by 10 until the value is at most the code of '9', so hex letters land on
        // digits. For example, 'a' (97) goes 87, 77, 67, 57 and becomes '9', while 'b' (98) ends
        // at 48, which is '0'.
        if (num > NUMBER) {
            num -= 10;

            return getMaxAscii(num);
        }

        return num;
    }

    /**
     * 获取sha256编码
     *
     * @param str
     *            被加密字符串
     * @return 加密串
     */
    public static String getSHA256(String str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str.getBytes("UTF-8"));
            return byte2Hex(messageDigest.digest());
        } catch (Exception e) {
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * 将byte转为16进制
     *
     * @param bytes
     * @return
     */
    public static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the signed byte as 0 to 255, so -1 becomes ff. Single-digit
            // results get a leading zero, so every byte yields exactly two characters and a
            // 32-byte digest gives 64.
            temp = Integer.toHexString(bytes[i] & 0xFF);

            if (temp.length() == 1) {
                // 得到一位的进行补0操作
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }

        return stringBuffer.toString();
    }

    /**
     * @param hexString
     * @return
     * @Title: hex2binary
     * @Description: 将16进制转化为二进制
     */
    public static String hex2binary(String hexString) {
        // toString(2) drops leading zeros, so they are added back to keep four bits per hex
        // character. For example, 0F parses to 15, prints as 1111, and is padded to 00001111.
        BigInteger sint = new BigInteger(hexString, 16);
        String result = sint.toString(2);

        int num = hexString.length() * 4 - result.length();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < num; i++) {
            sb.append("0");
        }

        return sb.append(result).toString();
    }

    /**
     * 将二进制转化为16进制
     *
     * @param binary
     * @return
     */
    public static String binary2Hex(String binary) {
        // Parsing goes through an int, so values beyond int range or non-binary text throw
        // NumberFormatException. For example, 1010 gives A.
        int sint = Integer.parseInt(binary, 2);
        String result = Integer.toHexString(sint);

        return result.toUpperCase();
    }

    /**
     * 将二进制转化为10进制
     *
     * @param num
     * @return
     */
    public static String binaryToDecimal(String num) {
        // Returns the decimal value as text, for example 0011000 gives 24; decodeDate converts it
        // back with Integer.valueOf.
        String binary = String.valueOf(Integer.parseInt(num, 2));

        return binary;
    }
}
