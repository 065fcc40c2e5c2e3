/*
 * Names the measure point groups that can be fetched, including historical alarms as "his_alarm".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum MeasurePointGroupGetEnums {
  ALARM("alarm"),
  DATA("data"),
  PARAM("param"),
  INFO("info"),
  HIS_ALARM("his_alarm");

  private final String code;

  MeasurePointGroupGetEnums(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
