/*
 * Declares realtime data access per device. One search bean drives paged listing and alarm
 * attribute listing, and an export by type writes to a path. Five refresh calls cover data,
 * alarms, parameters, alarm attributes and production info. Point values are batch-saved, and
 * lookups return enabled parameters, data for a list of point ids, or one point.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.RealtimeParamBatchReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AlarmAttributeVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.RealTimeDataVO;

import java.util.List;

public interface RealTimeDataService {

    PageVO<RealTimeDataVO> list(RealtimeDataSearchBean realtimeDataSearchBean);

    List<AlarmAttributeVo> alarmAttrList(RealtimeDataSearchBean realtimeDataSearchBean);

    void exportRealTimeDataByType(RealtimeDataSearchBean realtimeDataSearchBean, String path);

    /**
     * Each refresh call takes only a device id and returns nothing, so no outcome is handed back
     * to the caller.
     */
    void refreshRealtimeData(String deviceId);

    void refreshRealtimeAlarm(String deviceId);

    void refreshParamData(String deviceId);

    void refreshAlarmAttr(String deviceId);

    void refreshProductionInfo(String deviceId);

    int batchSaveRealTimeData(List<MpDataBean> dataValueList);

    List<RealTimeData> selectEnabledParamList(RealtimeParamBatchReq realtimeParamBatchReq);

    /**
     * Looks up several points by id list for one device, while selectOneData below takes a single
     * point id and returns one RealTimeData.
     */
    List<RealTimeData> selectListByMpIds(String deviceId, List<String> mpList);

    RealTimeData selectOneData(String deviceId, String mpId);
}
