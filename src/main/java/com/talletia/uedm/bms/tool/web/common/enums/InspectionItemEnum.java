/*
 * Numbers the seven inspection items from 1 to 7 in declaration order, from parameter check to
 * version detection, as boxed Integer codes.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum InspectionItemEnum {
  PARAM_CHECK(1),
  PARAM_SETTING(2),
  BATTERY_DATA_ANALYSIS(3),
  BATTERY_ALARM_ANALYSIS(4),
  REALTIME_DATA_EXPORT(5),
  HISTORY_DATA_EXPORT(6),
  VERSION_DETECT(7);;

  private final Integer code;

  InspectionItemEnum(Integer code) {
    this.code = code;
  }

  public Integer getCode() {
    return this.code;
  }

}
