/*
 * Maps dry contact codes "0" to "2" to JSON text with en-US and zh-CN labels, where code "0" means
 * none, and offers a lookup from a code to that text.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum DryContactEnum {
  ZERO("0", "{\"en-US\":\"NONE\",\"zh-CN\":\"无\"}"),
  ONE("1", "{\"en-US\":\"A1\",\"zh-CN\":\"A1\"}"),
  TWO("2", "{\"en-US\":\"A2\",\"zh-CN\":\"A2\"}");


  private String index;
  private String value;

  private DryContactEnum(String index, String value) {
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
    // The stored index is the receiver of equals, so a null argument does not throw; it matches no
    // constant and, like an unknown code, returns the empty string.
    String res = "";
    DryContactEnum[] values = DryContactEnum.values();
    for (DryContactEnum value : values) {
      if (value.getIndex().equals(index)) {
        res = value.getValue();
      }
    }
    return res;
  }
}
