/*
 * Turns a decoded packet into a response for the request that produced it; DataHandlerManager
 * picks the implementation by the device's BMS version.
 */
package com.talletia.uedm.bms.tool.protocol.codec;

import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;

public interface DataHandler {
    IResponse handle(Request request, Packet packet) throws BmsException;
}
