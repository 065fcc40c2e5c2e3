/*
 * Gives short codes for five parameter groups; they match the first five codes of GroupSetEnum,
 * without "rc".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum ParamGroupEnum {
  SYS("sys"),
  SPECIAL("special"),
  ALARM_LEVEL("al"),
  ALARM_DRY("ad"),
  NET("net");

  private final String code;

  ParamGroupEnum(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
