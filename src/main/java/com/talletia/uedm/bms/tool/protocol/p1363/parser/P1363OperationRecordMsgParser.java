/*
 * Decodes an operation-record reply into OpRecordResponse rows. After a data-type byte come a
 * group count and, per group, a row count and rows of a 1-byte operation code, a 7-byte time and
 * 20 bytes of ASCII info. Codes are resolved per BMS version through CacheService; rows with
 * unknown codes are skipped and logged. The parsing steps are protected, so a subclass can replace
 * one level, such as how pointIndex is chosen.
 */
package com.talletia.uedm.bms.tool.protocol.p1363.parser;

import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.bean.OpRecordBean;
import com.talletia.uedm.bms.tool.protocol.codec.MsgParser;
import com.talletia.uedm.bms.tool.protocol.common.BaseResponse;
import com.talletia.uedm.bms.tool.protocol.common.OpRecordResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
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

/**
 * 操作记录数据解析
 */
public class P1363OperationRecordMsgParser implements MsgParser {
    private static final Logger log = LoggerFactory.getLogger(P1363OperationRecordMsgParser.class);
    /**
     * Resolves operation codes by BMS version and code string.
     */
    protected final CacheService cacheService;

    public P1363OperationRecordMsgParser(CacheService cacheService) {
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

    /**
     * 解析多个设备的操作记录数据
     */
    protected void parseMultiDevices(ByteBuf data, List<OpRecordBean> result, Request request) {
        // Group and row counts are unsigned bytes; each group's position, from 0, becomes its
        // deviceIndex.
        int groups = data.readUnsignedByte();
        for (int i = 0; i < groups; i++) {
            parseSingleDevice(i, data, result, request);
        }
    }

    /**
     * 解析单个设备的操作记录数据
     */
    protected void parseSingleDevice(int deviceIndex, ByteBuf data, List<OpRecordBean> result, Request request) {
        int rowsNum = data.readUnsignedByte();
        for (int i = 0; i < rowsNum; i++) {
            // pointIndex is always 0 at this level.
            parseOneRow(deviceIndex, 0, data, result, request);
        }
    }

    /**
     * 解析单行操作记录数据 (每行都表示一条操作数据，每条数据都表示发生了一条操作)
     */
    protected void parseOneRow(int deviceIndex, int pointIndex, ByteBuf data, List<OpRecordBean> result, Request request) {
        DeviceInf deviceInf = request.getDeviceInf();
        Assert.notNull(deviceInf, "DeviceInf is null");
        // The code byte is read signed, so 0x80 is looked up as "-128".
        String opCode = String.valueOf(data.readByte());
        OperationCodeBean operationCode = cacheService.getOperationCode(deviceInf.getBmsVersion().getVersion(), opCode);
        // Skipping the rest of the row instead of stopping keeps the following rows readable.
        if (operationCode == null) {
            // 跳过该行剩余的操作时间(7字节)和操作信息(20字节)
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
        byte[] opInfoBytes = new byte[20];
        data.readBytes(opInfoBytes);
        // trim drops every character at or below a space, so both space and zero-byte padding are
        // removed.
        bean.setOpInfo(new String(opInfoBytes, StandardCharsets.US_ASCII).trim());
        result.add(bean);
    }

    protected String readTime(ByteBuf buf) {
        // Same 7-byte layout the encoder writes: a signed 2-byte year, then single bytes; invalid
        // values throw DateTimeException.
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
