/*
 * Gives the lowercase type strings "alarm", "data" and "operation" for three data categories.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum DataTypeEnums {
  ALARM("alarm"),
  DATA("data"),
  OPERATION("operation");

  private final String type;

  DataTypeEnums(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

}
