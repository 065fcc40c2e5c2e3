package com.talletia.uedm.bms.tool.protocol.util;

import cn.hutool.core.io.checksum.crc16.CRC16Modbus;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;

import java.nio.charset.StandardCharsets;

/**
 * Upgrade link helpers: the frame CRC (CRC-16/MODBUS) and the body coding, which sends each byte as
 * two upper-case hex characters so that no 0x7E or 0x0D appears between the frame marks.
 */
public class UpgradeCodeUtil {

    private UpgradeCodeUtil() {
    }

    public static short createCRC(byte[] bytes) {
        CRC16Modbus crc16 = new CRC16Modbus();
        crc16.update(bytes);
        return (short) crc16.getValue();
    }

    public static byte[] changeCode16ForOutData(byte[] bytes) {
        return ByteUtils.toHexAscBytes(bytes);
    }

    public static byte[] changeCode16ForInData(byte[] bytes) throws DecodeException {
        try {
            return ByteUtils.decodeHex(new String(bytes, StandardCharsets.US_ASCII));
        } catch (IllegalArgumentException e) {
            throw new DecodeException("invalid upgrade frame data");
        }
    }
}
