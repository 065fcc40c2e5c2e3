/*
 * Kinds of value, each with a string code; valOf maps a code back to its constant, for example
 * "time" gives DATE_TIME.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum DataType {
    UNSIGNED_NUMBER("unsigned-number"),
    NUMBER("number"),
    STRING("string"),
    DATE_TIME("time"),
    DATE("date");

    private final String code;

    DataType(String code) {
        this.code = code;
    }

    /**
     * Matches exactly only; null or an unlisted code returns null.
     */
    public static DataType valOf(String code) {
        if (code != null) {
            for (DataType item : DataType.values()) {
                if (item.getCode().equals(code)) {
                    return (item);
                }
            }
        }
        return (null);
    }

    public String getCode() {
        return code;
    }
}
