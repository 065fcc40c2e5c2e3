/*
 * Declares per-device history alarm storage and access: paged search, bulk save of protocol-layer
 * HistoryAlarmDataBean records, the latest stored time, and deletion by device id. It also
 * declares two exports: one written to an HTTP response with a path, and one taking a device,
 * filter type, keyword and rate map.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.protocol.bean.HistoryAlarmDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.ExportRate;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryAlarmBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface HistoryAlarmService {

    PageVO<HistoryAlarmBean> selectPage(HistorySearchBean historySearchBean);

    void export(String deviceId, String path, HttpServletResponse response);

    boolean batchSave(List<HistoryAlarmDataBean> alarmBeanList);

    LocalDateTime selectMaxTime(String deviceId);

    /**
     * Returns an int result for the deletion, while batchSave above reports only a boolean.
     */
    int deleteByDeviceId(String deviceId);

    /**
     * Returns a boxed Boolean, which can be null by type, so callers must check it before
     * unboxing.
     */
    Boolean exportAlarm(DeviceInfo device, String filterType, String keyword, Map<String, ExportRate> rateMap);

}
