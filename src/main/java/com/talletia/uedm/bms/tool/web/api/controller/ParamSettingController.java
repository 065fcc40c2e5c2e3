/*
 * Exposes the parameter-setting HTTP API under the "param-setting" path and hands all the work to
 * two services. paramSettingService serves the paged parameter list and single-value writes.
 * batchParamSettingService covers export, import checking, batch sending, stopping, and per-device
 * or global progress and detail queries. The controller keeps no state of its own: it checks the
 * few inputs the services are not given unchecked, then wraps each result in a BaseResult or, for
 * export, leaves the output to the service. A single write is checked against ChannelStatusManager
 * before anything is written.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;
import com.talletia.uedm.bms.tool.web.api.bean.BatchSendBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingProcessBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingVo;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ParamExportExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.req.BatchGroupSearchReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.GroupSearchPageReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamImportReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamSetReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParameterExportReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.BatchParamCheckVO;
import com.talletia.uedm.bms.tool.web.api.service.BatchParamSettingService;
import com.talletia.uedm.bms.tool.web.api.service.ParamSettingService;
import com.talletia.uedm.bms.tool.web.common.enums.ParamExportType;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.IllegalParameterException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 参数设置
 */
@RestController
@Api(tags="参数设置")
@RequestMapping("param-setting")
public class ParamSettingController {
    private static final Logger log = LoggerFactory.getLogger(ParamSettingController.class);

    @Autowired
    private ParamSettingService paramSettingService;

    @Autowired
    private BatchParamSettingService batchParamSettingService;

    @PostMapping("/list")
    @ApiOperation("查询参数列表")
    public BaseResult<Object> list(@Validated @RequestBody GroupSearchPageReq req) {
        PageInfo<ParamSettingVo> page = paramSettingService.list(req);
        return BaseResult.success(page);
    }

    @PostMapping("/export-data-list")
    @ApiOperation("查询待导出参数列表")
    public BaseResult<Object> selectExportList(@Validated @RequestBody BatchGroupSearchReq req) {
        List<ParamExportExcelDto> list = batchParamSettingService.selectList(req);
        return BaseResult.success(list);
    }

    @PostMapping("/set-value")
    @ApiOperation("设置单个参数")
    public BaseResult<Object> setValue(@Validated @RequestBody ParamSetReq req) throws BmsException {
        // This runs before the service call, so any exception raised here ends the request before
        // paramSettingService.setValue is reached; the BmsException declared on this method is the
        // path for that.
        ChannelStatusManager.assertNoTask();
        // The service reports success as a boolean, so a false result becomes a failed BaseResult
        // rather than an exception.
        if (paramSettingService.setValue(req)) {
            return BaseResult.success();
        } else {
            return BaseResult.failed();
        }
    }

    @PostMapping("/export")
    @ApiOperation("导出参数值")
    public void export(@Validated @RequestBody ParameterExportReq req, HttpServletResponse response) {
        // The raw type string is mapped to a ParamExportType first, because the empty-id check and
        // the service both branch on the enum, not the string.
        ParamExportType exportType = ParamExportType.valOf(req.getType());
        // Only EXPORT_SELECTED needs mpIds; every other export type goes on to the service even
        // when mpIds is null or empty.
        if (ParamExportType.EXPORT_SELECTED == exportType && CollectionUtils.isEmpty(req.getMpIds())) {
            // 下载所选参数值但参数ID为空
            throw new IllegalParameterException("Selected mpIds is empty.");
        }
        // The method returns nothing, so the export body is produced by the service through the
        // servlet response it is given.
        batchParamSettingService.export(req, exportType, response);
    }

    @GetMapping("/query-task-process")
    @ApiOperation("查询单个设备下发进度")
    public BaseResult<Object> queryTaskProcess(@RequestParam("deviceId") String deviceId) {
        // StringUtils.isBlank rejects null, empty and whitespace-only ids, for example "  ". This
        // is answered with an ILLEGAL_PARAMS result instead of the exception that export throws.
        if (StringUtils.isBlank(deviceId)) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }

        ParamSettingProcessBean res = batchParamSettingService.queryTaskProcess(deviceId);
        return BaseResult.success(res);
    }

    @GetMapping("/query-task-detail")
    @ApiOperation("查询单个设备下发详情")
    public BaseResult<Object> queryTaskDetailByDeviceId(@RequestParam("deviceId") String deviceId) {
        if (StringUtils.isBlank(deviceId)) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }

        List<ParamSettingDetailBean> res = batchParamSettingService.queryTaskDetailByDeviceId(deviceId);
        return BaseResult.success(res);
    }

    @GetMapping("/query-all-task-process")
    @ApiOperation("查询所有设备下发进度")
    public BaseResult<Object> queryAllTaskProcess() {
        // No filter is applied: progress is asked for every device the service tracks.
        List<ParamSettingProcessBean> res = batchParamSettingService.queryAllTaskProcess();
        return BaseResult.success(res);
    }

    @PostMapping("/import-check")
    @ApiOperation("导入校验")
    public BaseResult<Object> importCheck(@Validated ParamImportReq req) {
        BatchParamCheckVO result = batchParamSettingService.importCheck(req);
        return BaseResult.success(result);
    }

    @PostMapping("/batch-send")
    @ApiOperation("批量下发参数")
    public BaseResult<Object> batchSend(@Validated @RequestBody BatchSendBean sendBean) {
        // The service returns nothing, so success is reported whenever batchSend completes without
        // throwing.
        batchParamSettingService.batchSend(sendBean);
        return BaseResult.success();
    }

    @PostMapping("/stop-send")
    @ApiOperation("停止下发")
    public BaseResult<Object> stopSend(@RequestBody List<String> deviceIds) {
        // A null or empty id list is rejected before the service is called.
        if (CollectionUtils.isEmpty(deviceIds)) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }

        batchParamSettingService.stopSend(deviceIds);
        return BaseResult.success();
    }
}
