package com.talletia.uedm.bms.tool.web.common.enums;

/**
 * 参数校验方式, keyed by the point table's check type code.
 */
public enum DataCheckTypeEnum {
  RANGE("range"),
  REGEX("regex"),
  DATE("date");

  private final String code;

  DataCheckTypeEnum(String code) {
    this.code = code;
  }

  /**
   * Returns null for a null or unknown code.
   */
  public static DataCheckTypeEnum valOf(String code) {
    if (code != null) {
      for (DataCheckTypeEnum item : DataCheckTypeEnum.values()) {
        if (item.getCode().equals(code)) {
          return item;
        }
      }
    }
    return null;
  }

  public String getCode() {
    return code;
  }
}
