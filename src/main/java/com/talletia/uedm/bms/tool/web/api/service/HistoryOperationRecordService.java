/*
 * Declares operation-record history: paged search returning view objects, batch insert of protocol
 * OpRecordBean records, and export to a response. It also gives the latest record time per device
 * and deletion by device or by a start and end time, both with an int result.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.protocol.bean.OpRecordBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryOperationRecordVo;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;

import java.time.LocalDateTime;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface HistoryOperationRecordService {

    PageVO<HistoryOperationRecordVo> selectPage(HistorySearchBean historySearchBean);

    void batchInsert(List<OpRecordBean> list);

    /**
     * Takes the path first and the device id second, the reverse of the history alarm export; both
     * are strings, so a swap still compiles.
     */
    void export(String path, String deviceId, HttpServletResponse response);

    LocalDateTime selectMaxTime(String deviceId);

    int deleteByDevice(String deviceId);

    int deleteByTime(LocalDateTime startTime, LocalDateTime endTime);
}
