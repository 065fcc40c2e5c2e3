/*
 * Turns a P1363 response packet into a response object for the request that caused it. handle
 * first checks the return code carried in the packet's cid2 and returns an empty response if it is
 * abnormal or if the command reads nothing. Otherwise it picks a parser by the command's read
 * type, with a separate parser for tower BMS history data, skips the command's leading info bytes,
 * parses, and attaches the return code. The parsers are built once from the CacheService in init
 * and kept in parserMap. Any failure during handling is rethrown as BmsException.
 */
package com.talletia.uedm.bms.tool.protocol.p1363;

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
import com.talletia.uedm.bms.tool.protocol.constant.BmsType;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.protocol.constant.ReadType;
import com.talletia.uedm.bms.tool.protocol.constant.Rtn1104;
import com.talletia.uedm.bms.tool.protocol.constant.WriteType;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.DefaultMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.HistoryDataMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.MultiDevicesMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1363.parser.P1363HistoryAlarmMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1363.parser.P1363OperationRecordMsgParser;
import com.talletia.uedm.bms.tool.protocol.p1363.parser.P1363TowerHistoryDataParser;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P1363DataHandler implements DataHandler {

    private static final Logger log = LoggerFactory.getLogger(P1363DataHandler.class);

    /**
     * Keyed by read type; it covers every read type used by P1363Command except NONE, which handle
     * answers without a parser.
     */
    protected final Map<ReadType, MsgParser> parserMap = new HashMap<>();
    private MsgParser towerHistoryDataParser;

    public P1363DataHandler(CacheService cacheService) {
        init(cacheService);
    }

    /**
     * Calling init again replaces each map entry and the tower parser with new instances.
     */
    public void init(CacheService cacheService) {
        parserMap.put(ReadType.SINGLE_DEVICE, new DefaultMsgParser(cacheService));
        parserMap.put(ReadType.MULTI_DEVICE, new MultiDevicesMsgParser(cacheService));
        parserMap.put(ReadType.HISTORY_DATA, new HistoryDataMsgParser(cacheService));
        parserMap.put(ReadType.HISTORY_ALARM, new P1363HistoryAlarmMsgParser(cacheService));
        parserMap.put(ReadType.OP_RECORD, new P1363OperationRecordMsgParser(cacheService));
        // Address detection gets its own multi-device parser instance; its CommonResponse result
        // is rewrapped in handle.
        parserMap.put(ReadType.ADDRESS_DETECT, new MultiDevicesMsgParser(cacheService));
        towerHistoryDataParser = new P1363TowerHistoryDataParser(cacheService);
    }

    @Override
    public IResponse handle(Request request, Packet packet) throws BmsException {
        try {
            Command command = request.getCommand();
            // 处理返回值
            byte rtnVal = packet.getCid2();
            Rtn1104 rtn = Rtn1104.valOf(rtnVal);
            log.debug("Rtn value: {}", rtnVal);
            if (!rtn.isNormal()) {
                log.warn("Rtn value is abnormal: {}", rtn);
                // History-type commands get a HistoryResponse marked LAST with no records, so
                // their caller receives the history shape even on error.
                if (command.getWriteType() == WriteType.HISTORY) {
                    return new HistoryResponse<>(rtn, HistoryResDataType.LAST, Collections.emptyList());
                }
                return new CommonResponse(rtn, Collections.emptyList());
            }
            if (command.getReadType() == ReadType.NONE) {
                return new CommonResponse(rtn, Collections.emptyList());
            }

            MsgParser msgParser = getMsgParser(request);
            ByteBuf info = packet.getInfo();
            int skip = command.skipBytes();
            if (skip > 0) {
                // Advances the buffer's reader index, so the parser starts after the skipped
                // bytes; for example, GET_ANALOG drops one byte here.
                info.skipBytes(skip);
            }
            // The cast assumes every registered parser returns a BaseResponse; otherwise the
            // ClassCastException is wrapped below.
            BaseResponse<?> response = (BaseResponse<?>) msgParser.parse(request, info);
            response.setRtn(rtn);

            if (command.getReadType() == ReadType.ADDRESS_DETECT) {
                CommonResponse commonResponse = (CommonResponse) response;
                // The packet address is kept so the caller learns which device answered; this path
                // returns before the leftover-byte check.
                return new AddressDetectResponse(rtn, packet.getAdr(), commonResponse.getList());
            }
            // Anything the parser left unread is only logged, not treated as an error.
            doWhenBytesLeft(info);
            return response;
        } catch (Exception e) {
            // Wraps everything, including the missing-parser IllegalArgumentException and the cast
            // failures above.
            throw new BmsException("Handle data error", e);
        }
    }

    private MsgParser getMsgParser(Request request) {
        Command command = request.getCommand();
        final BmsType bmsType = request.getDeviceInf().getBmsType();
        // Only tower BMS history-data requests bypass the read-type map.
        if (bmsType == BmsType.TOWER && command == P1363Command.GET_HISTORY_DATA) {
            return towerHistoryDataParser;
        }
        MsgParser msgParser = parserMap.get(command.getReadType());
        // Not reached for read type NONE, because handle has already returned for it.
        if (msgParser == null) {
            throw new IllegalArgumentException("No parser for read type: " + command.getReadType());
        }
        return msgParser;
    }

    private void doWhenBytesLeft(ByteBuf info) {
        int unread = info.readableBytes();
        if (unread > 0) {
            log.warn("There are still {} bytes unread", unread);
        }
    }
}
