package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.ExportRate;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.DataExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 历史数据服务接口
 * 定义历史设备数据的查询、导出及数据管理相关功能
 */
public interface HistoryDataService {

    /**
     * 分页查询历史数据
     * @param search 查询参数封装(包含设备ID、日期、筛选条件等)
     * @return 分页包装对象(含data数据列表和total总数)
     */
    PageVO<HistoryDataBean> selectPage(HistorySearchBean search);

    /**
     * 动态获取设备数据(支持按类型查询)
     * @param deviceId 设备唯一标识
     * @param type 数据类型(可选)
     */
    void fetchAdditionalData(String deviceId, String type);

    /**
     * 导出设备历史数据
     * @param deviceId 设备唯一标识
     * @param response HTTP响应对象(用于输出Excel)
     */
    void export(String deviceId, HttpServletResponse response);
    /**
     * Times arrive as strings, unlike the LocalDateTime range of deleteByTime, so callers must
     * pass text the implementation can parse. "all" carries rows already gathered.
     */
    void exportDataLocal(String deviceId, String type, List<DataExcelBean> all, String starTime, String endTime);


    /**
     * 根据类型获取完整设备数据
     * @param deviceId 设备唯一标识
     * @param type 数据类型
     */
    void listFullDataByType(String deviceId, String type);

    /**
     * 查询设备最大数据采集时间
     * @param deviceId 设备唯一标识
     * @return 最大采集时间
     */
    LocalDateTime selectMaxTime(String deviceId);

    /**
     * 批量插入监测数据
     * @param realTimeData 监测数据列表
     * @return 成功插入的数据条数
     */
    int batchInsert(List<MpDataBean> realTimeData);

    /**
     * 删除指定设备的全部历史数据
     * @param deviceId 设备ID
     * @return 删除的记录数
     */
    int deleteByDevice(String deviceId);

    /**
     * 按时间范围删除历史数据
     * @param startTime 查询开始时间
     * @param endTime 查询结束时间
     * @return 总删除记录数
     */
    int deleteByTime(LocalDateTime startTime, LocalDateTime endTime);

    /**
     * type is a boxed Integer and the result a boxed Boolean. A null in either fails with
     * NullPointerException if unboxed.
     */
    Boolean exportData(DeviceInfo device, String filterType, String keyword, Map<String, ExportRate> rateMap, Integer type);
}
