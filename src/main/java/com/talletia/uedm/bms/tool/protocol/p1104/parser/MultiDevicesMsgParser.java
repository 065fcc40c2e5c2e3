/*
 * Decodes a reply that carries current measure-point values for several devices. Points are looked
 * up by the device's BMS version and the command's cid1 and cid2. When any exist, an unsigned
 * device count is read, and each device is passed with its index to the inherited
 * parseSingleDevice. Unlike the history parsers, this reply has no leading result-type byte. Every
 * value is stamped with one time taken from currentTime() before parsing starts. An empty or
 * missing point set leaves the buffer unread and returns an empty list.
 */
package com.talletia.uedm.bms.tool.protocol.p1104.parser;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.BaseResponse;
import com.talletia.uedm.bms.tool.protocol.common.CommonResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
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

public class MultiDevicesMsgParser extends DefaultMsgParser {

    private static final Logger log = LoggerFactory.getLogger(MultiDevicesMsgParser.class);


    public MultiDevicesMsgParser(CacheService cacheService) {
        super(cacheService);
    }


    @Override
    public BaseResponse<?> parse(Request request, ByteBuf info) throws Exception {
        DeviceInf deviceInf = request.getDeviceInf();
        Assert.notNull(deviceInf, "DeviceInf is null");

        Command command = request.getCommand();
        List<MpDataBean> result = new ArrayList<>();
        // Taken once, so all devices and points in this reply share the same timestamp.
        String time = currentTime();
        Map<Integer, MeasurePoint> points =
                cacheService.getMpsByCmd(deviceInf.getBmsVersion().getVersion(), command.getCid1(), command.getCid2());
        if (MapUtils.isNotEmpty(points)) {
            log.debug("Parse points: {}", JSON.toJSONString(points));
            parseMultiDevices(points, info, result, time, request);
        }
        CommonResponse response = new CommonResponse();
        response.setList(result);
        return response;
    }

    private void parseMultiDevices(Map<Integer, MeasurePoint> points, ByteBuf buf, List<MpDataBean> result, String time,
                                   Request request) throws DecodeException {
        // Leaves the device count unread when there are no points to decode against it.
        if (points == null || points.isEmpty()) {
            return;
        }
        // The count is unsigned, so it ranges from 0 to 255 devices; 0 yields an empty list.
        int groups = buf.readUnsignedByte();
        for (int deviceIndex = 0; deviceIndex < groups; deviceIndex ++) {
            parseSingleDevice(points, buf, deviceIndex, result, time, request);
        }
    }

}
