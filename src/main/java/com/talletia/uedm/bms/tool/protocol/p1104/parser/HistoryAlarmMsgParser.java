/*
 * Decodes a history alarm reply into alarm beans. The payload is one result-type byte and an
 * unsigned device count. Each device then has an unsigned row count followed by 16-byte rows: an
 * alarm code byte, a point index byte, and start and end times of 7 bytes each. Each row's code,
 * in upper-case hex, is looked up among the cache service's alarm codes for the device's BMS
 * version. A row with an unknown code is skipped whole, so the rows after it stay aligned. All
 * methods read the same buffer in sequence, so their call order mirrors the byte order.
 */
package com.talletia.uedm.bms.tool.protocol.p1104.parser;

import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.bean.HistoryAlarmDataBean;
import com.talletia.uedm.bms.tool.protocol.codec.MsgParser;
import com.talletia.uedm.bms.tool.protocol.common.BaseResponse;
import com.talletia.uedm.bms.tool.protocol.common.HistoryAlarmResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.web.api.bean.AlarmCodeBean;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import io.netty.buffer.ByteBuf;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class HistoryAlarmMsgParser implements MsgParser {

    private static final Logger log = LoggerFactory.getLogger(HistoryAlarmMsgParser.class);

    /**
     * Supplies the alarm-code definitions that decide which rows become beans.
     */
    protected final CacheService cacheService;

    public HistoryAlarmMsgParser(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    @Override
    public BaseResponse<?> parse(Request request, ByteBuf info) throws Exception {
        // The type byte is consumed before the device count, so every reply must start with it.
        byte dataType = info.readByte();
        HistoryResDataType resType = HistoryResDataType.valOf(dataType);
        List<HistoryAlarmDataBean> result = new ArrayList<>();
        parseMultiDevices(info, result, request);
        HistoryAlarmResponse response = new HistoryAlarmResponse(resType);
        response.setList(result);
        return response;
    }

    protected void parseMultiDevices(ByteBuf data, List<HistoryAlarmDataBean> result, Request request) {
        // The count is read as an unsigned byte, so values above 127 stay positive.
        int groups = data.readUnsignedByte();
        for (int i = 0; i < groups; i++) {
            parseSingleDevice(i, data, result, request);
        }
    }

    protected void parseSingleDevice(int deviceIndex, ByteBuf data, List<HistoryAlarmDataBean> result, Request request) {
        // The row count is also unsigned, from 0 to 255; zero rows means the device adds nothing
        // to the list.
        int rowsNum = data.readUnsignedByte();
        for (int i = 0; i < rowsNum; i++) {
            parseOneRow(deviceIndex, data, result, request);
        }
    }

    protected void parseOneRow(int deviceIndex, ByteBuf data,
                               List<HistoryAlarmDataBean> result, Request request) {
        DeviceInf deviceInf = request.getDeviceInf();
        // This check runs per row, so a reply with no rows never reaches it. A null device info
        // throws IllegalArgumentException at the first row.
        Assert.notNull(deviceInf, "DeviceInf is null");
        byte code = data.readByte();
        String alarmCode = toHexString(code);
        AlarmCodeBean alarmCodeBean = cacheService.getAlarmCode(deviceInf.getBmsVersion().getVersion(), alarmCode);
        if (alarmCodeBean != null) {
            HistoryAlarmDataBean bean = new HistoryAlarmDataBean();
            bean.setDeviceId(deviceInf.getDeviceId());
            bean.setAlarmCodeId(alarmCodeBean.getId());
            bean.setDeviceIndex(deviceIndex);
            int pointIndex = data.readByte();
            // Multi-instance codes turn the wire index into a one-based index, so 0 becomes 1;
            // other codes keep the value as read. The byte is read signed, so 0x80 and above come
            // out negative.
            bean.setPointIndex(alarmCodeBean.getIsMulti() ? pointIndex + 1 : pointIndex);
            bean.setStartTime(readTime(data));
            bean.setEndTime(readTime(data));
            result.add(bean);
        } else {
            // After the code byte a row has 15 bytes left: 1 point index byte plus two 7-byte
            // times.
            data.skipBytes(15);
            log.warn("Alarm code {} not exists, discard one row", alarmCode);
        }
    }

    /**
     * Reads a 7-byte timestamp: a two-byte year, then one byte each for month, day, hour, minute
     * and second. LocalDateTime.of throws DateTimeException for out-of-range fields, such as month
     * 0.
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

    private String toHexString(byte b) {
        // Passing false selects upper-case digits, so byte 0x1a gives "1A" and byte -1 gives "FF".
        return Hex.encodeHexString(new byte[]{ b }, false);
    }
}
