/*
 * Chooses between exporting the selected parameters (0) and all of them (1), resolved from an
 * Integer by valOf.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum ParamExportType {
  EXPORT_SELECTED(0),
  EXPORT_ALL(1);

  private final int code;

  public static  ParamExportType valOf(Integer code){
    if (code!=null){
      ParamExportType[] values = ParamExportType.values();
      for (ParamExportType item : values) {
        // The Integer is unboxed, so values compare numerically; 1 returns EXPORT_ALL, while 2 or
        // null returns null.
        if (item.getCode() == code){
          return item;
        }
      }

    }

    return null;

  }

  ParamExportType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
