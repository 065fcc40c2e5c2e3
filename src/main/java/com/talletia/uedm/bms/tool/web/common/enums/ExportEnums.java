/*
 * Lists the export kinds by the strings that identify them, for example ALARM_ATTR as
 * "alarm-attr".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum ExportEnums {
  ALARM("alarm"),
  DATA("data"),
  PARAM("param"),
  ALARM_ATTR("alarm-attr"),
  INFO("info");

  private final String type;

  ExportEnums(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
