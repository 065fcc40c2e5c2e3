/*
 * Checksum and code helpers for the device protocol. They sum bytes of a Netty buffer into a
 * two's-complement checksum, fold the three low nibbles of a length into a 4-bit check value, and
 * derive an unlock code from a serial number with CRC16/Modbus.
 */
package com.talletia.uedm.bms.tool.protocol.util;

import cn.hutool.core.io.checksum.crc16.CRC16Modbus;

import io.netty.buffer.ByteBuf;
import io.netty.util.ByteProcessor;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class CodecUtil {

    public static final String UNLOCK_MIX_CODE = "<unlock-mix-code>";

    /**
     * Sums sumLength bytes from index start without moving the reader index, then negates the sum
     * modulo 65536. Example: bytes summing to 300 give -300, which is 0xFED4 as a short.
     */
    public static short getCheckSum(ByteBuf buf, int sumLength, int start) {
        SumBufProcessor sb = new SumBufProcessor();
        buf.forEachByte(start, sumLength, sb);
        return (short) CodecUtil.getCheckSum(sb.getSum(), 65536);
    }

    /**
     * Only the low 12 bits of len count. Example: 0x123 gives 3+2+1 = 6, then -6 & 0xF = 0xA.
     */
    public static int getLenCheckSum(int len) {
        int sum = 0;
        for (int i = 0; i < 3; i++) {
            sum += (len >> (4 * i)) & 0xF;
        }
        return CodecUtil.getCheckSum(sum, 16) & 0xF;
    }

    /**
     * Equals -(sum % mod), so adding the result to sum gives a multiple of mod.
     */
    public static int getCheckSum(int sum, int mod) {
        return ~(sum % mod) + 1;
    }

    /**
     * Hashes the ASCII bytes of the serial, then the fixed mix constant, then the reversed serial,
     * and returns the CRC as a hex string.
     */
    public static String getUnlockCode(String sn){
        String s2 = StringUtils.reverse(sn);
        String s3 = sn + UNLOCK_MIX_CODE + s2;
        CRC16Modbus crc16 = new CRC16Modbus();
        crc16.update(s3.getBytes(StandardCharsets.US_ASCII));
        return crc16.getHexValue();
    }

    /**
     * Each byte is added as a signed value from -128 to 127. Returning true makes forEachByte
     * visit every byte in the range.
     */
    static class SumBufProcessor implements ByteProcessor{

        private int sum;

        public SumBufProcessor() {
            this.sum = 0;
        }

        @Override
        public boolean process(byte value) throws Exception {
            sum += value;
            return true;
        }

        public int getSum() {
            return sum;
        }
    }
}
