/*
 * Command bytes for stepping through a history transfer: request the first record, the next one, a
 * resend of the last, or signal completion.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum HisCmdType {

    /**
     * 获取第一条数据
     */
    FIRST((byte) 0x00),
    /**
     * 获取下一条数据
     */
    GET_NEXT((byte) 0x01),
    /**
     * 重传上一条数据
     */
    RESEND_LAST((byte) 0x02),
    /**
     * 传输完成
     */
    FINISHED((byte) 0x03);

    private final byte cmd;

    HisCmdType(byte cmd) {
        this.cmd = cmd;
    }

    public byte getCmd() {
        return cmd;
    }
}
