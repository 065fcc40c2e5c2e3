/*
 * Pairs each permission level string with a role name; NONE carries level "0" and the other three
 * carry "1" to "3".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum AuthCodeEnums {
  CUSTOM_MAINTENANCE("1", "customer_maintenaor"),
  CUSTOM_MANAGER("2", "customer_manager"),
  ADMIN("3", "admin"),
  NONE("0", "none");
  private String level;
  private String role;

  private AuthCodeEnums(String level, String role) {
    this.level = level;
    this.role = role;
  }

  public String getLevel() {
    return level;
  }

  public String getRole() {
    return role;
  }
}
