/*
 * Codes a parameter check outcome: 0 pass, 1 fail, 2 missing permission.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum ParamCheckResultEnum {
  PASS(0),
  FAIL(1),
  NO_PERMISSION(2);

  private final int code;

  ParamCheckResultEnum(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
