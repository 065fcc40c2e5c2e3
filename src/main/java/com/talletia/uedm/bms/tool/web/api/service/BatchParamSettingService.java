/*
 * Declares the batch parameter-setting workflow. Rows for export are queried by group criteria,
 * written to an HTTP response, and an import request is checked. A batch is sent, sends are
 * stopped by id list, and task progress is polled overall, per task id or per device id.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.BatchSendBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingProcessBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ParamExportExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.req.BatchGroupSearchReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamImportReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParameterExportReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.BatchParamCheckVO;
import com.talletia.uedm.bms.tool.web.common.enums.ParamExportType;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface BatchParamSettingService {

     /**
     * @description: 根据条件查询统计数据
     * @param: batchGroupSearchReq
     * @return: java.util.List<ParamExportExcelDto>
     */
    List<ParamExportExcelDto> selectList(BatchGroupSearchReq batchGroupSearchReq);

    /**
     * Returns nothing, so the exported content reaches the caller only through the given response;
     * the ParamExportType value is passed separately from the request object.
     */
    void export(ParameterExportReq parameterExportReq, ParamExportType paramExportType, HttpServletResponse response);

    /**
     * @description: 获取任务进度
     * @param: taskId
     * @return: com.talletia.uedm.bms.tool.web.api.bean.ParamSettingProcessBean
     */
    ParamSettingProcessBean queryTaskProcess(String taskId);

    /**
     * 查询指定设备的任务执行详情
     *
     * @return 任务执行详情列表
     */
    List<ParamSettingDetailBean> queryTaskDetailByDeviceId(String deviceId);

    /**
     * 查询所有任务的执行状态
     *
     * @return 过程任务状态列表
     */
    @SuppressWarnings("java:S1452")
    List<ParamSettingProcessBean> queryAllTaskProcess();

    /**
     * The check returns a BatchParamCheckVO, while the send below takes a separate BatchSendBean
     * rather than that result.
     */
    BatchParamCheckVO importCheck(ParamImportReq paramImportReq);

    void batchSend(BatchSendBean batchSendBean);

    void stopSend(List<String> ids);
}
