/*
 * Lists the states an upgrade task can be in, each tied to a lowercase string that getValue
 * returns, for example "to_execute".
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum UpgradeTaskStatusEnum {
    TO_EXECUTE("to_execute"),
    UPGRADING("upgrading"),
    SUCCESS("success"),
    SKIP("skip"),
    FAILED("failed"),

    ;

    private final String value;

    UpgradeTaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
