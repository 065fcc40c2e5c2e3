package com.talletia.uedm.bms.tool.protocol.constant;

/**
 * How a point's length is counted: in bits or in bytes.
 */
public enum LenType {
    BIT("bit"),
    BYTE("byte");

    private final String code;

    LenType(String code) {
        this.code = code;
    }

    /**
     * Case-sensitive lookup by code; null or unknown codes return null.
     */
    public static LenType valOf(String code) {
        if (code != null) {
            for (LenType item : LenType.values()) {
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
