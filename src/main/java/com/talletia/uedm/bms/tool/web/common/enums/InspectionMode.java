package com.talletia.uedm.bms.tool.web.common.enums;

/**
 * 巡检模式. ADVANCE takes the task's own items; the others take the items configured for the scene.
 */
public enum InspectionMode {
  ADVANCE(0),
  WAREHOUSE(1),
  OPEN_SITE(2),
  MAINTENANCE(3);

  private final int code;

  InspectionMode(int code) {
    this.code = code;
  }

  /**
   * Returns null for a null or unknown code.
   */
  public static InspectionMode valOf(Integer code) {
    if (code != null) {
      for (InspectionMode item : InspectionMode.values()) {
        if (item.getCode() == code) {
          return item;
        }
      }
    }
    return null;
  }

  public int getCode() {
    return code;
  }
}
