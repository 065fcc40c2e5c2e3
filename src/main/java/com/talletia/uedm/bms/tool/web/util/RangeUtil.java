/*
 * Checks whether a numeric string lies within an interval rule written like "[0,100)", accepting
 * full-width commas, parentheses and square brackets as well as ASCII ones. checkInRange
 * normalizes the rule, reads its bracket shape and hands it to one of four bound methods. Each
 * bound method splits out the two limits and combines an inclusive or exclusive lower test with an
 * inclusive or exclusive upper test. Both sides are compared as BigDecimal values built from
 * doubles.
 */
package com.talletia.uedm.bms.tool.web.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class RangeUtil {

    public static boolean checkInRange(String value, String rule) {
        // 去掉字符串中的所有空格符号
        rule = rule.replace(" ", "");
        // 将中文逗号替换为英文逗号
        rule = rule.replace("，", ",");
        // 将中文左括号替换为英文左括号
        rule = rule.replace("（", "(");
        // 将中文左中括号替换为英文左中括号
        rule = rule.replace("【", "[");
        // 将中文右中括号替换为英文右中括号
        rule = rule.replace("】", "]");
        // 将中文右括号替换为英文右括号
        rule = rule.replace("）", ")").trim();
        // 去掉非符号字符
        String s = rule.replaceAll("[^\\[\\]\\(\\),]", "");
        boolean flag = false;
        // For example, "[0, 100)" becomes "[0,100)" with shape "[,)". The value "100" then passes
        // the inclusive lower test but fails the exclusive upper one, so the result is false.
        switch (s) {
            case "(,)":
                flag = checkLeftNoAndRightNo(value, rule);
                break;
            case "[,)":
                flag = checkLeftAndRightNo(value, rule);
                break;
            case "(,]":
                flag = checkLeftNoAndRight(value, rule);
                break;
            case "[,]":
                flag = checkLeftAndRight(value, rule);
                break;
            // A shape other than the four cases, such as "[,,]" or a rule with no brackets, yields
            // false without parsing any numbers.
            default:
                break;

        }


        return flag;
    }

    /**
     * Each bound method removes only its own bracket pair before splitting, so it expects a rule
     * already normalized by checkInRange.
     */
    public static boolean checkLeftNoAndRightNo(String value, String rule) {
        String replace1 = rule.replace("(", "");
        String[] split = replace1.replace(")", "").split(",");
        // split drops trailing empty strings, so "[1,]" yields one part and throws. "[,5]" yields
        // an empty lower limit, and the check returns false.
        if (split.length == 2) {
            return checkNoIncludeMin(value, split[0]) && checkNoIncludeMax(value, split[1]);
        }
        throw new IllegalArgumentException("Invalid rule " + rule);
    }

    public static boolean checkLeftNoAndRight(String value, String rule) {
        String replace1 = rule.replace("(", "");
        String[] split = replace1.replace("]", "").split(",");
        if (split.length == 2) {
            return checkNoIncludeMin(value, split[0]) && checkIncludeMax(value, split[1]);
        }
        throw new IllegalArgumentException("Invalid rule " + rule);
    }

    public static boolean checkLeftAndRightNo(String value, String rule) {
        String replace1 = rule.replace("[", "");
        String[] split = replace1.replace(")", "").split(",");
        if (split.length == 2) {
            return checkIncludeMin(value, split[0]) && checkNoIncludeMax(value, split[1]);
        }
        throw new IllegalArgumentException("Invalid rule " + rule);
    }

    public static boolean checkLeftAndRight(String value, String rule) {
        String replace1 = rule.replace("[", "");
        String[] split = replace1.replace("]", "").split(",");
        if (split.length == 2) {
            return checkIncludeMin(value, split[0]) && checkIncludeMax(value, split[1]);
        }
        throw new IllegalArgumentException("Invalid rule " + rule);
    }


    /**
     * A null or empty value or limit returns false, while any other non-numeric text makes
     * Double.parseDouble throw NumberFormatException. This strict variant requires value > target.
     */
    public static boolean checkNoIncludeMin(String value, String target) {
        if(StringUtils.isEmpty(value) || StringUtils.isEmpty(target)){
            return false;
        }
        return BigDecimal.valueOf(Double.parseDouble(value)).compareTo(BigDecimal.valueOf(Double.parseDouble(target))) > 0;
    }

    public static boolean checkIncludeMin(String value, String target) {
        if(StringUtils.isEmpty(value) || StringUtils.isEmpty(target)){
            return false;
        }
        return BigDecimal.valueOf(Double.parseDouble(value)).compareTo(BigDecimal.valueOf(Double.parseDouble(target))) >= 0;
    }

    public static boolean checkIncludeMax(String value, String target) {
        if(StringUtils.isEmpty(value) || StringUtils.isEmpty(target)){
            return false;
        }
        return BigDecimal.valueOf(Double.parseDouble(value)).compareTo(BigDecimal.valueOf(Double.parseDouble(target))) <= 0;
    }

    public static boolean checkNoIncludeMax(String value, String target) {
        if(StringUtils.isEmpty(value) || StringUtils.isEmpty(target)){
            return false;
        }
        return BigDecimal.valueOf(Double.parseDouble(value)).compareTo(BigDecimal.valueOf(Double.parseDouble(target))) < 0;
    }
}
