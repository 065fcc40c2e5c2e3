/*
 * Return codes of the 1104 protocol, exposed as IRtn. Only NORMAL counts as normal, so a NO_DATA
 * reply makes BaseResponse.isSuccess return false.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum Rtn1104 implements IRtn{
    NORMAL((byte)0x00,"Normal"),
    VER_SN_ERROR((byte)0x01,"Ver/SN Error"),
    CHECKSUM_ERROR((byte)0x02,"Checksum Error"),
    LENGTH_CHECKSUM_ERROR((byte)0x03,"Length Checksum Error"),
    INVALID_CID2((byte)0x04,"Invalid cid2"),
    FORMAT_ERROR((byte)0x05,"Format Error"),
    INVALID_DATA((byte)0x06,"Invalid Data"),
    NO_DATA((byte)0x07,"No data"),
    UNKNOWN((byte)0x10,"Unknown RTN");


    private final byte code;

    private final String msg;

    Rtn1104(byte code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    /**
     * Never returns null: an unlisted code such as 0x08 maps to UNKNOWN, and so does 0x10 itself,
     * since it is UNKNOWN's own code.
     */
    public static Rtn1104 valOf(byte code) {
        for (Rtn1104 item : Rtn1104.values()) {
            if (item.getCode() == code) {
                return (item);
            }
        }
        return (UNKNOWN);
    }

    @Override
    public boolean isNormal() {
        return NORMAL == this;
    }

    @Override
    public byte getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
