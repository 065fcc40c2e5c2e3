/*
 * Describes one program-upgrade frame: a function code, a frame value and the payload buffer.
 * ProtocolConstant names the frame values used for the trigger, for the backup query (0) and for
 * 256-byte or 128-byte data frames.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import io.netty.buffer.ByteBuf;

/**
 * 程序升级的请求
 */
public class UpgradeAppRequest {

    private byte func;

    private short frm;

    private ByteBuf data;

    public UpgradeAppRequest() {
    }

    public UpgradeAppRequest(byte func, short frm, ByteBuf data) {
        this.func = func;
        this.frm = frm;
        this.data = data;
    }

    /**
     * The data part prints the buffer's own description rather than its bytes.
     */
    @Override
    public String toString() {
        return "{" +
                "func=" + func +
                ", frm=" + frm +
                ", data=" + data +
                '}';
    }

    public byte getFunc() {
        return this.func;
    }

    public short getFrm() {
        return this.frm;
    }

    public ByteBuf getData() {
        return this.data;
    }

    public void setFunc(byte func) {
        this.func = func;
    }

    public void setFrm(short frm) {
        this.frm = frm;
    }

    public void setData(ByteBuf data) {
        this.data = data;
    }
}
