/*
 * Ties each parameter group code to an i18n key for its label, and resolves a code back to its
 * constant through valOf.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum GroupSetEnum {
  SYS("sys","param-setting.param-type.sys"),
  SPECIAL("special","param-setting.param-type.special"),
  ALARM_LEVEL("al","param-setting.param-type.alarm-level"),
  ALARM_DRY_CONCAT("ad","param-setting.param-type.alarm-dry-concat"),
  NETWORK("net","param-setting.param-type.net"),
  REMOTE_CONTROL("rc","param-setting.param-type.rc");

  private final String code;
  private final String i18nKey;

  private GroupSetEnum(String code,String i18nKey) {
    this.code = code;
    this.i18nKey = i18nKey;
  }

  /**
   * Compares codes case-sensitively against every constant and returns the first match, so "al"
   * yields ALARM_LEVEL; a null code, or one such as "AL", yields null, which callers must handle.
   */
  public static  GroupSetEnum valOf(String code){
    if (code!=null){
      GroupSetEnum[] values = GroupSetEnum.values();
      for (GroupSetEnum item : values) {
        if (item.getCode().equals(code)){
          return item;
        }
      }

    }

    return null;

  }

  public String getCode() {
    return code;
  }

  public String getI18nKey() {
    return i18nKey;
  }
}
