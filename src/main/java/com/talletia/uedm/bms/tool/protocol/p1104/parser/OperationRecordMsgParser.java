/*
 * Decodes an operation-record reply into record beans. The payload starts with a result-type byte
 * and an unsigned device count. Each device then has an unsigned row count and 30-byte rows: three
 * command bytes, a 7-byte time and 20 bytes of ASCII text. The three command bytes, converted to
 * hex by ByteUtils and joined, form the key looked up in the cache service for the device's BMS
 * version. A row with an unknown key is skipped whole, so the rows after it stay aligned.
 */
package com.talletia.uedm.bms.tool.protocol.p1104.parser;

import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.bean.OpRecordBean;
import com.talletia.uedm.bms.tool.protocol.codec.MsgParser;
import com.talletia.uedm.bms.tool.protocol.common.BaseResponse;
import com.talletia.uedm.bms.tool.protocol.common.OpRecordResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.web.api.bean.OperationCodeBean;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class OperationRecordMsgParser implements MsgParser {

    private static final Logger log = LoggerFactory.getLogger(OperationRecordMsgParser.class);

    /**
     * Supplies the operation-code definitions that decide which rows are kept.
     */
    protected final CacheService cacheService;

    public OperationRecordMsgParser(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    @Override
    public BaseResponse<?> parse(Request request, ByteBuf info) throws Exception {
        List<OpRecordBean> result = new ArrayList<>();
        byte dataTypeByte = info.readByte();
        HistoryResDataType dataType = HistoryResDataType.valOf(dataTypeByte);
        parseMultiDevices(info, result, request);
        OpRecordResponse response = new OpRecordResponse(dataType);
        response.setList(result);
        return response;
    }

    protected void parseMultiDevices(ByteBuf data, List<OpRecordBean> result, Request request) {
        int groups = data.readUnsignedByte();
        for (int i = 0; i < groups; i++) {
            parseSingleDevice(i, data, result, request);
        }
    }

    protected void parseSingleDevice(int deviceIndex, ByteBuf data, List<OpRecordBean> result, Request request) {
        int rowsNum = data.readUnsignedByte();
        for (int i = 0; i < rowsNum; i++) {
            // Operation records carry no point index on the wire, so each row gets 0.
            parseOneRow(deviceIndex, 0, data, result, request);
        }
    }

    protected void parseOneRow(
            int deviceIndex, int pointIndex, ByteBuf data,
            List<OpRecordBean> result, Request request) {
        DeviceInf deviceInf = request.getDeviceInf();
        // This check runs per row, so a null device info throws IllegalArgumentException only when
        // at least one row exists.
        Assert.notNull(deviceInf, "DeviceInf is null");
        byte cid1 = data.readByte();
        byte cid2 = data.readByte();
        byte cmdType = data.readByte();
        // The key joins the bytes in wire order: cid1, cid2, then command type.
        String opCode = ByteUtils.byteToUpperHex(cid1) + ByteUtils.byteToUpperHex(cid2)
                + ByteUtils.byteToUpperHex(cmdType);
        OperationCodeBean operationCode =
                cacheService.getOperationCode(deviceInf.getBmsVersion().getVersion(), opCode);
        if (operationCode == null) {
            // After the three key bytes, a row holds 27 more: 7 time bytes and 20 info bytes.
            data.skipBytes(27);
            log.warn("Unknown operation record [{}]", opCode);
            return;
        }
        OpRecordBean bean = new OpRecordBean();
        bean.setDeviceId(deviceInf.getDeviceId());
        bean.setOpCodeId(operationCode.getId());
        bean.setDeviceIndex(deviceIndex);
        bean.setPointIndex(pointIndex);
        bean.setOpTime(readTime(data));
        // The info field has a fixed width of 20 bytes and is read in full even when the text is
        // shorter.
        byte[] opInfoBytes = new byte[20];
        data.readBytes(opInfoBytes);
        // trim drops leading and trailing characters up to and including space, which covers NUL
        // padding. Bytes outside ASCII decode as replacement characters.
        bean.setOpInfo(new String(opInfoBytes, StandardCharsets.US_ASCII).trim());
        result.add(bean);
    }

    /**
     * Uses the same 7-byte layout as the alarm times: a two-byte year, then month, day, hour,
     * minute and second. Invalid fields make LocalDateTime.of throw DateTimeException.
     */
    protected String readTime(ByteBuf buf) {
        int year = buf.readShort();
        int month = buf.readByte();
        int day = buf.readByte();
        int hour = buf.readByte();
        int minute = buf.readByte();
        int second = buf.readByte();
        LocalDateTime time = LocalDateTime.of(year, month, day, hour, minute, second);
        return time.format(DateTimeUtils.DATE_TIME_FORMATTER);
    }

}
