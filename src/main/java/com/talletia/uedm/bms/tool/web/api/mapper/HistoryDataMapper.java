package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.HistoryData;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.DataExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.HistoryDataExcelDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface HistoryDataMapper {

    /**
     * 历史数据分页查询
     *
     * @param bean
     * @return
     */
    List<HistoryDataBean> selectPage(HistorySearchBean bean);

    /**
     * 查询每一列参与分页的记录数
     *
     * @param bean
     * @return
     */
    int countByTimeGroup(HistorySearchBean bean);

    /**
     * 导出历史数据
     *
     * @param bean
     * @return
     */
    List<HistoryDataExcelDto> selectExportList(HistorySearchBean bean);

    /**
     * 查询excel表头信息
     *
     * @param deviceId
     * @param time
     * @param language
     * @return
     */
    List<HistoryDataExcelDto> selectHeaders(@Param("deviceId") String deviceId, @Param("time") String time, @Param("language") String language);

    /**
     * 查询每一列参与分页的记录数
     *
     * @param bean
     * @return
     */
    int countForPage(HistorySearchBean bean);

    /**
     * 查询导出的数据
     *
     * @param deviceId
     * @param language
     * @return
     */
    List<DataExcelBean> selectExportDataByDevice(@Param("deviceId") String deviceId, @Param("language") String language);

    /**
     * 根据deviceId判断对应数据表是否有数据
     *
     * @param deviceId
     * @return
     */
    int countDataByDevice(String deviceId);

    /**
     * 查询最大时间
     *
     * @param dataTable
     * @return
     */
    String selectMaxTime(String dataTable);

    /**
     * 插入实时数据
     *
     * @param historyData
     * @return
     */
    int insert(HistoryData historyData);

    /**
     * 根据deviceId删除历史数据
     *
     * @param deviceId
     * @return
     */
    int deleteByDevice(String deviceId);

    /**
     * 根据绑定的开始结束时间删除数据
     *
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    int deleteByTime(@Param("deviceId") String deviceId, @Param("startTime") String startTime, @Param("endTime") String endTime);
}
