package com.talletia.uedm.bms.tool.protocol.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

/**
 * Conversions for the decoder.
 */
public class ConvertUtil {

    private ConvertUtil() {
    }

    /**
     * Checksum of binary frame bytes, counted as the encoder counts it: over their ASCII-hex text.
     * Returned unsigned, 0 to 65535.
     */
    public static int getCheckSum(ByteBuf buf) {
        ByteBuf text = Unpooled.wrappedBuffer(ByteUtils.toHexAscBytes(ByteBufUtil.getBytes(buf)));
        return unsignedShortToInt(CodecUtil.getCheckSum(text, text.readableBytes(), 0));
    }

    public static int unsignedShortToInt(short value) {
        return value & 0xFFFF;
    }
}
