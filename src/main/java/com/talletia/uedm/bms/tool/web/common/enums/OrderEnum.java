/*
 * Gives the lowercase sort direction strings "asc" and "desc".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum OrderEnum {
  ASC("asc"),
  DESC("desc");

  private final String code;

  OrderEnum(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
