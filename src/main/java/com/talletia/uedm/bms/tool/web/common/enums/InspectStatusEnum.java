/*
 * Maps inspection status codes "0" to "3" to lowercase status names, and offers a lookup from a
 * code to its name.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum InspectStatusEnum {

  TO_EXECUTE("0","to_execute"),
  INSPECTING("1","inspecting"),
  STOPED("2","stoped"),
  COMPLETED("3","completed");

  private String index;
  private String value;

  private InspectStatusEnum(String index, String value) {
    this.index = index;
    this.value = value;
  }
  public String getIndex() {
    return index;
  }
  public String getValue() {
    return value;
  }
  /****
   *根据编号获取value
   * @param index
   */
  public static String getValueByIndex(String index) {
    // Scans every constant; "3" returns "completed", while a null or unmatched index such as "4"
    // returns the empty string rather than null.
    String res = "";
    InspectStatusEnum[] values = InspectStatusEnum.values();
    for (InspectStatusEnum value : values) {
      if(value.getIndex().equals(index))
      {
        res= value.getValue();
      }
    }
    return res;

  }
}
