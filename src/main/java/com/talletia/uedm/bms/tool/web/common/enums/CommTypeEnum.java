/*
 * Names the two communication types by their display strings, "485" and "CAN".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum CommTypeEnum {
  C485("485"),
  CAN("CAN");

  private final String name;

  CommTypeEnum(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
