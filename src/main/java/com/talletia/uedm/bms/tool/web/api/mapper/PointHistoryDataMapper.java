package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.PointHistoryDataBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.PointHistoryDataReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * mapper 历史曲线数据
 */
@Mapper
public interface PointHistoryDataMapper {


    /**
     * 添加历史数据
     *
     * @param pointHistoryData
     * @return
     */
    int insert(PointHistoryDataBean pointHistoryData);


    /**
     * 根据设备ID删除
     *
     * @param deviceId
     * @return
     */
    int deleteByDevice(String deviceId);


    /**
     * 根据时间查询
     *
     * @param pointHistoryDataReq
     * @return
     */
    List<PointHistoryDataBean> selectByTimeRange(PointHistoryDataReq pointHistoryDataReq);

}
