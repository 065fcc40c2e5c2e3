/*
 * MyBatis mapper for history alarms. It covers paged search with separate counts, Excel export
 * rows, inserts, deletion by device and the latest time in a given table.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.HistoryAlarmBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryAlarmDO;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.HistoryAlarmExcelDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HistoryAlarmMapper {
    int deleteByDeviceId(String deviceId);

    int countDataByDeviceId(String deviceId);

    int insert(HistoryAlarmDO bean);

    int countForPage(HistorySearchBean bean);

    List<HistoryAlarmBean> selectPage(HistorySearchBean bean);

    int countByCondition(HistorySearchBean bean);

    List<HistoryAlarmExcelDto> selectExportList(HistorySearchBean bean);

    /**
     * Takes a table name rather than a device id and returns the time as a single String, so the
     * statement must yield at most one row.
     */
    String selectMaxTime(String dataTable);
}
