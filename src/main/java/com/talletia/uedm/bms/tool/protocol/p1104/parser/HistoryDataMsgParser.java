/*
 * Decodes a history measure-point reply into value beans. After a result-type byte, the row layout
 * comes from the points configured for the device's BMS version and the command's cid1 and cid2.
 * If any points exist, an unsigned device count follows, and each device contributes exactly one
 * row: a timestamp, then a value for each point in the map's iteration order. Byte-length points
 * are decoded one at a time, multi-instance bit points by their own helper, and single bit points
 * are packed into shared bytes. Because the layout follows iteration order, the map's order must
 * match the order on the wire.
 */
package com.talletia.uedm.bms.tool.protocol.p1104.parser;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.HistoryDataResponse;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.protocol.constant.LenType;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class HistoryDataMsgParser extends DefaultMsgParser {

    private static final Logger log = LoggerFactory.getLogger(HistoryDataMsgParser.class);


    public HistoryDataMsgParser(CacheService cacheService) {
        super(cacheService);
    }

    @Override
    public IResponse parse(Request request, ByteBuf info) throws Exception {

        DeviceInf deviceInf = request.getDeviceInf();
        Assert.notNull(deviceInf, "DeviceInf is null");

        Command command = request.getCommand();
        // The points are looked up before the type byte is read, but the lookup does not depend on
        // that byte.
        Map<Integer, MeasurePoint> points =
                cacheService.getMpsByCmd(deviceInf.getBmsVersion().getVersion(), command.getCid1(), command.getCid2());
        byte dataTypeByte = info.readByte();
        HistoryResDataType dataType = HistoryResDataType.valOf(dataTypeByte);
        List<MpDataBean> result = new ArrayList<>();
        // With no configured points, only the type byte is consumed and the response carries an
        // empty list.
        if (MapUtils.isNotEmpty(points)) {
            log.debug("Parse points: {}", JSON.toJSONString(points));
            parseMultiDevices(points, info, result, request);
        }
        HistoryDataResponse response = new HistoryDataResponse(dataType);
        response.setList(result);
        return response;
    }

    protected void parseMultiDevices(Map<Integer, MeasurePoint> points, ByteBuf buf, List<MpDataBean> result,
                                     Request request) throws DecodeException {
        // This repeats the caller's check, so a direct caller with a null or empty map reads
        // nothing, not even the device count.
        if (points == null || points.isEmpty()) {
            return;
        }
        int groups = buf.readUnsignedByte();
        for (int deviceIndex = 0; deviceIndex < groups; deviceIndex ++) {
            parseOneDevice(points, buf, deviceIndex, result, request);
        }
    }

    /**
     * Unlike alarm and operation-record replies, history data has no per-device row count; each
     * device has exactly one row.
     */
    protected void parseOneDevice(Map<Integer, MeasurePoint> points, ByteBuf buf, int deviceIndex,
                                  List<MpDataBean> result, Request request) throws DecodeException {
        parseOneRow(points, deviceIndex, buf, result, request);
    }


    public void parseOneRow(Map<Integer, MeasurePoint> points, int deviceIndex, ByteBuf buf, List<MpDataBean> result,
                            Request request) throws DecodeException {
        // Every point value in the row shares this single record time.
        String recordTime = parseTime(buf);
        List<MeasurePoint> bitPoints = new ArrayList<>();
        int bitNum = 0;
        for (Map.Entry<Integer, MeasurePoint> entry : points.entrySet()) {
            MeasurePoint point = entry.getValue();
            LenType lenType = LenType.valOf(point.getLenType());
            if (lenType == LenType.BYTE) {
                // Byte-length points take their value bytes directly, always with point index 0.
                parseOneMpByte(point, deviceIndex, 0, result, buf, recordTime, request);
            } else {
                if (point.getIsMulti()) {
                    parseMultiForBits(point, buf, deviceIndex, recordTime, result, request);
                } else {
                    // Single bit points are gathered until at least 8 bits are collected, then
                    // decoded from one byte. For example, lengths 2, 2 and 4 share one byte.
                    // Leftover points with fewer than 8 bits at the end of the map are
                    // decoded from one final byte.
                    bitNum += point.getBitLen();
                    bitPoints.add(point);
                    if (bitNum < 8) {
                        // bits for this byte is not collected completed
                        continue;
                    }
                    // For example, lengths 2, 2 and 4 reach 8 at the third point, so all three are
                    // decoded from one byte and the counter restarts for the next group.
                    parseOneByteForBits(bitPoints, buf, deviceIndex, recordTime, result, request);
                    bitPoints.clear();
                    bitNum = 0;
                }
            }
        }
        // Without this flush, trailing bit points would get no values, and their byte would be
        // read as part of the next device's row.
        if (!bitPoints.isEmpty()) {
            parseOneByteForBits(bitPoints, buf, deviceIndex, recordTime, result, request);
        }
    }

}
