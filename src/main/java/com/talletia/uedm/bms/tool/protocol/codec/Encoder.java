/*
 * Serialises a request into the bytes sent to a BMS device.
 */
package com.talletia.uedm.bms.tool.protocol.codec;

import com.talletia.uedm.bms.tool.protocol.common.Request;

import io.netty.buffer.ByteBuf;

public interface Encoder {
    /**
     * 请求编码
     */
    ByteBuf encode(Request request);
}
