/*
 * Turns a decoded P1104 reply into the response for the request that caused it. The reply's cid2
 * is read as a return code. If that code is abnormal, or the command reads nothing, handle returns
 * an empty response. Otherwise it picks the parser registered for the command's read type, skips
 * the command's leading bytes, parses the info buffer and stamps the return code. Address
 * detection replies are rewrapped with the packet address, and leftover bytes are logged. The
 * parsers are built once in the constructor around one shared CacheService, and every failure
 * leaves handle as a BmsException.
 */
package com.talletia.uedm.bms.tool.protocol.p1104;

import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.codec.DataHandler;
import com.talletia.uedm.bms.tool.protocol.codec.MsgParser;
import com.talletia.uedm.bms.tool.protocol.common.AddressDetectResponse;
import com.talletia.uedm.bms.tool.protocol.common.BaseResponse;
import com.talletia.uedm.bms.tool.protocol.common.CommonResponse;
import com.talletia.uedm.bms.tool.protocol.common.HistoryResponse;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.protocol.constant.ReadType;
import com.talletia.uedm.bms.tool.protocol.constant.Rtn1104;
import com.talletia.uedm.bms.tool.protocol.constant.WriteType;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.DefaultMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.HistoryAlarmMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.HistoryDataMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.MultiDevicesMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.OperationRecordMsgParser;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1104协议的数据处理器
 *
 */
public class P1104DataHandler implements DataHandler {

    private static final Logger log = LoggerFactory.getLogger(P1104DataHandler.class);
    /**
     * 读取类型对应的消息解析器
     */
    private final Map<ReadType, MsgParser> parserMap = new HashMap<>();

    public P1104DataHandler(CacheService cacheService) {
        init(cacheService);
    }

    /**
     * SINGLE_DEVICE and ADDRESS_DETECT share one DefaultMsgParser instance. ReadType.NONE gets no
     * entry because handle returns before the lookup for it. Calling init again replaces the
     * entries with new parsers.
     */
    public void init(CacheService cacheService) {
        MsgParser defaultMsgParser = new DefaultMsgParser(cacheService);
        MultiDevicesMsgParser multiParser = new MultiDevicesMsgParser(cacheService);
        parserMap.put(ReadType.SINGLE_DEVICE, defaultMsgParser);
        parserMap.put(ReadType.MULTI_DEVICE, multiParser);
        parserMap.put(ReadType.ADDRESS_DETECT, defaultMsgParser);
        parserMap.put(ReadType.HISTORY_DATA, new HistoryDataMsgParser(cacheService));
        parserMap.put(ReadType.HISTORY_ALARM, new HistoryAlarmMsgParser(cacheService));
        parserMap.put(ReadType.OP_RECORD, new OperationRecordMsgParser(cacheService));
    }

    @Override
    public IResponse handle(Request request, Packet packet) throws BmsException {
        try {
            Command command = request.getCommand();
            // The reply's cid2 is taken as the return code, so the command is taken from the
            // request instead of the packet.
            byte rtnVal = packet.getCid2();
            //check rtn value
            Rtn1104 rtn = Rtn1104.valOf(rtnVal);
            if (!rtn.isNormal()) {
                log.warn("Rtn value is abnormal: {}", rtn);
                // Both empty responses keep the abnormal return code. History commands get a
                // HistoryResponse marked LAST, and all other commands get a CommonResponse.
                if (command.getWriteType() == WriteType.HISTORY) {
                    return new HistoryResponse<>(rtn, HistoryResDataType.LAST, Collections.emptyList());
                }
                return new CommonResponse(rtn, Collections.emptyList());
            }
            //不需要数据部分
            if (command.getReadType() == ReadType.NONE) {
                return new CommonResponse(rtn, Collections.emptyList());
            }
            //parse
            MsgParser msgParser = getMsgParser(command);

            ByteBuf info = packet.getInfo();
            int skip = command.skipBytes();
            if (skip > 0) {
                // This moves the same buffer that the parser then reads, so the parser starts
                // right after the skipped prefix.
                info.skipBytes(skip);
            }
            // The cast requires every registered parser to return a BaseResponse. Any other type
            // raises a ClassCastException, which the catch below wraps.
            BaseResponse<?> response = (BaseResponse<?>) msgParser.parse(request, info);
            response.setRtn(rtn);

            // The address detection path returns the packet's address byte together with the
            // parsed list, and it requires that parser to yield a CommonResponse. This path also
            // skips the leftover-bytes warning.
            if (command.getReadType() == ReadType.ADDRESS_DETECT) {
                CommonResponse commonResponse = (CommonResponse) response;
                return new AddressDetectResponse(rtn, packet.getAdr(), commonResponse.getList());
            }
            //log left bytes
            doWhenBytesLeft(info);
            return response;
        } catch (Exception e) {
            // Parser errors, a missing parser, a failed cast and any other exception all reach the
            // caller as a BmsException with the cause attached.
            throw new BmsException("Handle data error", e);
        }
    }

    /**
     * Throws for any read type that init did not register.
     */
    private MsgParser getMsgParser(Command command) {
        MsgParser msgParser = parserMap.get(command.getReadType());
        if (msgParser == null) {
            throw new IllegalArgumentException("No parser for read type: " + command.getReadType());
        }
        return msgParser;
    }

    /**
     * 读取完之后如果还有剩余字节会打印日志
     */
    private void doWhenBytesLeft(ByteBuf info) {
        int unread = info.readableBytes();
        if (unread > 0) {
            log.warn("There are still {} bytes unread", unread);
        }
    }
}
