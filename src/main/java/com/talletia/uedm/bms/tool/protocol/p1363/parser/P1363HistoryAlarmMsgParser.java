/*
 * Decodes a history-alarm reply into HistoryAlarmResponse rows. After a data-type byte, info holds
 * a group count, and each group holds a row count followed by rows of a 2-byte alarm code and two
 * 7-byte times. Alarm codes are resolved per BMS version through CacheService; rows with unknown
 * codes are skipped and logged, and the reader stays aligned for the next row.
 */
package com.talletia.uedm.bms.tool.protocol.p1363.parser;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 历史告警记录解析
 */
public class P1363HistoryAlarmMsgParser implements MsgParser {
    private static final Logger log = LoggerFactory.getLogger(P1363HistoryAlarmMsgParser.class);
    /**
     * Resolves alarm codes by BMS version and code string.
     */
    protected final CacheService cacheService;

    public P1363HistoryAlarmMsgParser(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    @Override
    public BaseResponse<?> parse(Request request, ByteBuf info) throws Exception {
        byte dataTypeByte = info.readByte();
        // The data type is only passed on to the response; it does not change how the rows are
        // read.
        HistoryResDataType dataType = HistoryResDataType.valOf(dataTypeByte);
        List<HistoryAlarmDataBean> result = new ArrayList<>();
        parseMultiDevices(info, result, request);
        HistoryAlarmResponse response = new HistoryAlarmResponse(dataType);
        response.setList(result);
        return response;
    }


    /**
     * 解析多个设备的历史告警数据
     */
    private void parseMultiDevices(ByteBuf data, List<HistoryAlarmDataBean> result, Request request) {
        // Counts are read unsigned, so 0xFF means 255 groups; each group's position, from 0,
        // becomes its deviceIndex.
        int groups = data.readUnsignedByte();
        for (int i = 0; i < groups; i++) {
            parseSingleDevice(i, data, result, request);
        }
    }

    /**
     * 解析单个设备的历史告警数据
     */
    private void parseSingleDevice(int deviceIndex, ByteBuf data, List<HistoryAlarmDataBean> result, Request request) {
        int rowsNum = data.readUnsignedByte();
        for (int i = 0; i < rowsNum; i++) {
            parseOneRow(deviceIndex, data, result, request);
        }
    }

    /**
     * 解析单行历史告警数据 (每行都表示一条告警数据，每条数据都表示发生了一条告警)
     */
    private void parseOneRow(int deviceIndex, ByteBuf data, List<HistoryAlarmDataBean> result, Request request) {
        DeviceInf deviceInf = request.getDeviceInf();
        Assert.notNull(deviceInf, "DeviceInf is null");
        // readShort is signed, so code 0x8001 is looked up as "-32767".
        int alarmCode = data.readShort();
        AlarmCodeBean alarmCodeBean = cacheService.getAlarmCode(deviceInf.getBmsVersion().getVersion(), String.valueOf(alarmCode));
        if (alarmCodeBean != null) {
            HistoryAlarmDataBean bean = new HistoryAlarmDataBean();
            bean.setDeviceId(deviceInf.getDeviceId());
            bean.setAlarmCodeId(alarmCodeBean.getId());
            bean.setDeviceIndex(deviceIndex);
            bean.setPointIndex(0);
            bean.setStartTime(readTime(data));
            bean.setEndTime(readTime(data));
            result.add(bean);
        } else {
            // 跳过开始时间和结束时间
            data.skipBytes(14);
            log.warn("Alarm code {} not exists, discard one row", alarmCode);
        }
    }

    private String readTime(ByteBuf buf) {
        // Each field is read signed; an invalid value such as month 0 makes LocalDateTime.of throw
        // DateTimeException, which aborts the whole parse.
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
