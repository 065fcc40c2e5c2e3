/*
 * Parses a raw response buffer straight into a response for the given request; implementations may
 * throw any exception.
 */
package com.talletia.uedm.bms.tool.protocol.codec;

import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;

import io.netty.buffer.ByteBuf;

public interface MsgParser {
    IResponse parse(Request request, ByteBuf byteBuf) throws Exception;
}
