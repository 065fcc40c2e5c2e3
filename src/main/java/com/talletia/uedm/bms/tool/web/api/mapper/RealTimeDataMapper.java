package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.DataExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.RealtimeParamBatchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * mapper 设备实时数据
 */
@Mapper
public interface RealTimeDataMapper {


    /**
     * 请根据条件查询实时数据
     *
     * @return
     */
    List<RealTimeData> selectList(RealtimeDataSearchBean searchBean);

    /**
     * 请根据MpId和设备ID查询实时数据
     *
     * @return
     */
    List<RealTimeData> selectByMpIds(@Param("pointIdList") List<String> pointIdList, @Param("deviceId") String deviceId);

    /**
     * 请根据条件查询实时数据 用于导出
     *
     * @return
     */
    List<DataExcelBean> selectExportDataByCondition(RealtimeDataSearchBean searchBean);

    /**
     * 更新实时数据
     *
     * @return
     */
    int insertOrUpdate(RealTimeData realTimeData);

    /**
     * 根据设备查询导出数据
     *
     * @return
     */
    List<DataExcelBean> selectExportDataByDevice(@Param("deviceId") String deviceId, @Param("language") String language);

    /**
     * 删除实时数据
     *
     * @param deviceId
     */
    void deleteByDevice(String deviceId);

    /**
     * 统计数据
     *
     * @return
     */
    int countDataByDevice(String deviceId);

    /**
     * 根据点id查询
     *
     * @param mpId
     * @param deviceId
     * @param lastTime
     * @return
     */
    List<RealTimeData> selectByMpId(@Param("mp_id") String mpId, @Param("deviceId") String deviceId, @Param("lastTime") String lastTime);

    /**
     * 根据deviceId查询
     * @param ids
     * @return
     */
    List<RealTimeData> selectByDeviceIds(@Param("ids") List<String> ids);


    /**
     * 根据cmdtype查询参数组
     *
     * @param reqs
     * @return
     */
    List<RealTimeData> selectEnabledParamList(RealtimeParamBatchReq reqs);

    /**
     * 请根据MpId和设备ID查询实时数据
     *
     * @param deviceId
     * @param mpId
     * @return
     */
    RealTimeData selectOne(@Param("deviceId") String deviceId, @Param("mpId") String mpId);
}
