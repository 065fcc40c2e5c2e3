package com.talletia.uedm.bms.tool.protocol.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import java.nio.charset.StandardCharsets;

/**
 * Byte and hex helpers for the ASCII-hex frames. Hex text is always written in upper case.
 */
public class ByteUtils {

    private ByteUtils() {
    }

    public static String byteToUpperHex(byte b) {
        return Hex.encodeHexString(new byte[]{b}, false);
    }

    /**
     * Hex text of either case to bytes. An odd-length text is read as if it had a leading 0.
     */
    public static byte[] decodeHex(String hex) {
        String text = hex.length() % 2 == 0 ? hex : "0" + hex;
        try {
            return Hex.decodeHex(text);
        } catch (DecoderException e) {
            throw new IllegalArgumentException("invalid hex: " + hex, e);
        }
    }

    public static byte hexStringToOneByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    public static byte[] shortToBytesBig(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static short bytesToShortBig(byte[] bytes) {
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    /**
     * Each byte becomes its two upper-case hex characters, as ASCII bytes.
     */
    public static byte[] toHexAscBytes(byte[] bytes) {
        return Hex.encodeHexString(bytes, false).getBytes(StandardCharsets.US_ASCII);
    }
}
