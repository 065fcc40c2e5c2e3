/*
 * Maps alarm level codes "0" to "2" to JSON text with en-US and zh-CN labels, and offers a static
 * lookup from a code to that text.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum AlarmLevelEnum {
  ZERO("0","{\"en-US\":\"Shield\",\"zh-CN\":\"屏蔽\"}"),
  ONE("1","{\"en-US\":\"Critical\",\"zh-CN\":\"严重\"}"),
  TWO("2","{\"en-US\":\"Secondary\",\"zh-CN\":\"次要\"}");

  private String index;
  private String value;

  private AlarmLevelEnum(String index, String value) {
    this.index = index;
    this.value = value;
  }

  public String getIndex() {
    return index;
  }

  public String getValue() {
    return value;
  }

  /**
   * 根据编号获取value
   */
  public static String getValueByIndex(String index) {
    // Every constant is checked, so a later match would overwrite an earlier one; a null or
    // unknown index such as "5" leaves the empty string.
    String res = "";
    AlarmLevelEnum[] values = AlarmLevelEnum.values();
    for (AlarmLevelEnum value : values) {
      if (value.getIndex().equals(index)) {
        res = value.getValue();
      }
    }
    return res;
  }

}
