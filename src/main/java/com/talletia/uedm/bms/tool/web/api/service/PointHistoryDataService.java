/*
 * Declares per-point history: insert from either a PointHistoryDataBean or an MpDataBean, delete
 * by device, query by a time-range request, and a voltage and SOC curve for a device, point number
 * and keyword.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.PointHistoryDataBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.PointHistoryDataReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.VoltageSocCurveVo;

import java.util.List;

public interface PointHistoryDataService {

    int insert(PointHistoryDataBean pointHistoryData);

    /**
     * Overloads the insert above, so a call with a bare null literal is ambiguous and will not
     * compile without a cast.
     */
    int insert(MpDataBean mpData);

    int deleteByDevice(String deviceId);

    List<PointHistoryDataBean> selectByTimeRange(PointHistoryDataReq pointHistoryDataParam);

    VoltageSocCurveVo queryVoltageAndSocCurve(String deviceId, Integer measurePoint, String keyword);
}
