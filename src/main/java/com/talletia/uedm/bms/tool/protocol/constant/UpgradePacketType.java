/*
 * Names the two upgrade packet kinds, each with a matching string value.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum UpgradePacketType {
    BMS("BMS"),
    BDU("BDU");

    private final String value;

    UpgradePacketType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
