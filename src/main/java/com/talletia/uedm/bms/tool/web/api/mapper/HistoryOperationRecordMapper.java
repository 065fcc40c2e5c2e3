/*
 * MyBatis mapper for operation history records. It provides inserts, filtered listing with a
 * matching count, Excel export rows, a latest-time lookup, and deletion by device or by time
 * range.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.HistoryOperationRecordBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryOperationRecordVo;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.HistoryOperationExcelDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface HistoryOperationRecordMapper {

    int insert(HistoryOperationRecordBean bean);

    List<HistoryOperationRecordVo> selectList(HistorySearchBean bean);

    int countByCondition(HistorySearchBean bean);

    List<HistoryOperationExcelDto> selectExportList(HistorySearchBean bean);

    String selectMaxTime(String dataTable);

    int deleteByDevice(String dataTable);

    /**
     * This deletion takes only a start and end time, with no device, so it spans records of every
     * device in that range.
     */
    int deleteByTime(@Param("startTime") String startTime, @Param("endTime") String endTime);

    /**
     * Returns a row count, so zero means the device has no operation records.
     */
    int countDataByDevice(String deviceId);
}
