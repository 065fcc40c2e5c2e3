/*
 * Marks a history reply as an ordinary record or the final one, carried as the byte 0 or 1.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum HistoryResDataType {

    /**
     * 正常
     */
    NORMAL((byte) 0),
    /**
     * 最后一条数据
     */
    LAST((byte) 1);

    private final byte val;

    HistoryResDataType(byte val) {
        this.val = val;
    }

    /**
     * Any byte other than 0 or 1 returns null, which HistoryResponse.isLastOne treats as not last.
     */
    public static HistoryResDataType valOf(byte val) {
        for (HistoryResDataType item : HistoryResDataType.values()) {
            if (item.getVal() == val) {
                return (item);
            }
        }
        return (null);
    }

    public byte getVal() {
        return val;
    }

}
