/*
 * Maps the one-byte return codes of an upgrade link to named results with readable messages. valOf
 * turns a received byte into a constant, isNormal accepts only NORMAL, and isRetry picks out the
 * two checksum failures.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum UpgradeLinkRtnEnum {
    NORMAL((byte) 0x00, "Normal"),
    CHECKSUM_ERROR((byte) 0x01, "Checksum Error"),
    LENGTH_CHECKSUM_ERROR((byte) 0x03, "Length Checksum Error"),
    LOST_FRAMES((byte) 0x04, "Lost frames"),
    NUM_CHECK((byte) 0x05, "The number of segments exceeds the allowed receiving range");

    private final byte code;
    private final String msg;

    UpgradeLinkRtnEnum(byte code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static UpgradeLinkRtnEnum valOf(byte code) {
        for (UpgradeLinkRtnEnum item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        // An unknown code, such as 0x02 which no constant uses, yields null, and isNormal and
        // isRetry both return false for null.
        return null;
    }

    public static boolean isNormal(UpgradeLinkRtnEnum rtnEnum) {
        return rtnEnum == NORMAL;
    }

    public static boolean isRetry(UpgradeLinkRtnEnum rtnEnum) {
        return rtnEnum == CHECKSUM_ERROR || rtnEnum == LENGTH_CHECKSUM_ERROR;
    }

    public byte getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
