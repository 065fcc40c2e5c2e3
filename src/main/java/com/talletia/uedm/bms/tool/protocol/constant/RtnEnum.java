/*
 * Return codes of the bfb protocol, with a static lookup and a normal check; this enum does not
 * implement IRtn.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

/**
 * bfb协议返回值编码
 */
public enum RtnEnum {
    NORMAL((byte)0x00,"Normal"),
    VER_SN_ERROR((byte)0x01,"Ver/SN Error"),
    CHECKSUM_ERROR((byte)0x02,"Checksum Error"),
    LENGTH_CHECKSUM_ERROR((byte)0x03,"Length Checksum Error"),
    INVALID_CID2((byte)0x04,"Invalid cid2"),
    FORMAT_ERROR((byte)0x05,"Format Error"),
    INVALID_DATA((byte)0x06,"Invalid Data"),
    NO_DATA((byte)0x07,"No data");


    private final byte code;

    private final String msg;

    RtnEnum(byte code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    /**
     * Unlisted codes return null, which isNormal then reports as not normal.
     */
    public static RtnEnum valOf(byte code) {
        for (RtnEnum item : RtnEnum.values()) {
            if (item.getCode() == code) {
                return (item);
            }
        }
        return (null);
    }

    /**
     * Unlike Rtn1104, this check counts NO_DATA as normal alongside NORMAL, so an empty result is
     * not treated as an error.
     */
    public static boolean isNormal(RtnEnum rtnEnum) {
        return rtnEnum == NORMAL || rtnEnum == NO_DATA;
    }

    public byte getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
