/*
 * Parses bytes read from a device into a Packet and reports malformed input with DecodeException.
 */
package com.talletia.uedm.bms.tool.protocol.codec;

import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;

import io.netty.buffer.ByteBuf;

public interface Decoder {
    Packet decode(ByteBuf byteBuf) throws DecodeException;
}
