/*
 * Codes the result of a parameter setting: 0 success, 1 failure.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum ParamSettingStatusEnum {
  SUCC(0),
  FAIL(1);

  private final int code;

  ParamSettingStatusEnum(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
