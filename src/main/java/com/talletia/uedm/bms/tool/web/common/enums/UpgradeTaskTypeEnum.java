/*
 * Names the three upgrade targets, each tied to a lowercase string that getValue returns, for
 * example BDU gives "bdu".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum UpgradeTaskTypeEnum {

    BMS("bms"),
    BDU("bdu"),
    BOOT("boot")
    ;

    private final String value;

    UpgradeTaskTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
