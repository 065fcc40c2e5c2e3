/*
 * Parses a tower BMS history-data reply by reusing the single-device parsing of
 * HistoryDataMsgParser. The measure points for the command are fetched by BMS version, CID1 and
 * CID2, one leading byte is skipped, and the data type byte is read. The remaining info is then
 * handed to parseOneDevice as device 0, with the parsed values collected into a
 * HistoryDataResponse.
 */
package com.talletia.uedm.bms.tool.protocol.p1363.parser;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.HistoryDataResponse;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.protocol.p1104.parser.HistoryDataMsgParser;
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

/**
 * Tower历史数据解析
 */
public class P1363TowerHistoryDataParser extends HistoryDataMsgParser {
    private static final Logger log = LoggerFactory.getLogger(P1363TowerHistoryDataParser.class);


    public P1363TowerHistoryDataParser(CacheService cacheService) {
        super(cacheService);
    }

    @Override
    public IResponse parse(Request request, ByteBuf info) throws Exception {
        DeviceInf deviceInf = request.getDeviceInf();
        Assert.notNull(deviceInf, "DeviceInf is null");
        Command command = request.getCommand();
        // 获取此命令对应的点表信息
        Map<Integer, MeasurePoint> points = cacheService.getMpsByCmdForTower(deviceInf.getBmsVersion().getVersion(), command.getCid1(), command.getCid2());
        // 跳过首字节
        info.skipBytes(1);
        byte dataTypeByte = info.readByte();
        HistoryResDataType dataType = HistoryResDataType.valOf(dataTypeByte);
        // 历史数据解析
        List<MpDataBean> result = new ArrayList<>();
        // With no points for the command, the rest of info is left unread and the response carries
        // an empty list.
        if (MapUtils.isNotEmpty(points)) {
            log.debug("Parse points: {}", JSON.toJSONString(points));
            // 解析设备
            if (points != null) {
                // The device index is fixed at 0, so the whole reply is parsed as a single device.
                parseOneDevice(points, info, 0, result, request);
            }
        }
        HistoryDataResponse response = new HistoryDataResponse(dataType);
        response.setList(result);
        return response;
    }
}
