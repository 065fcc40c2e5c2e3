/*
 * Starts and tracks device-side collection of historical alarms, data and operation records. The
 * two command endpoints tell HistoryDataService to fetch either only the additional records or the
 * full set for a given type. The task endpoints ask BmsService for a device's task status or
 * cancel its task. Status and cancellation take only a deviceId, never a task handle.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.TaskStatusBean;
import com.talletia.uedm.bms.tool.web.api.service.HistoryDataService;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * There is no class-level prefix. The first mapping below omits its leading slash while the others
 * include it, and Spring resolves both forms to paths under history/.
 */
@RestController
public class HistoryController {
    private static final Logger log = LoggerFactory.getLogger(HistoryController.class);

    @Resource
    private HistoryDataService historyDataService;

    @Resource
    private BmsService bmsService;


    @ApiOperation(value = "查询增量历史数据 历史告警、历史数据、操作记录")
    @GetMapping("history/increment-cmd")
    public BaseResult<Object> incrementDataCmd(@RequestParam("deviceId") String deviceId,
                                               @RequestParam("type") String type) {
        // The response carries no fetched records, only success once the service call returns;
        // progress is read through task-status.
        historyDataService.fetchAdditionalData(deviceId, type);
        return BaseResult.success();
    }

    @ApiOperation(value = "查询全量历史数据 历史告警、历史数据、操作记录")
    @GetMapping("/history/full-cmd")
    public BaseResult<Void> listFullDataByType(@RequestParam("deviceId") String deviceId,
                                               @RequestParam("type") String type) {
        // type is a free string passed on unchecked, so any limit on accepted types lies in the
        // service.
        historyDataService.listFullDataByType(deviceId, type);
        return BaseResult.success();
    }

    @GetMapping("/history/task-status")
    public BaseResult<Object> taskStatus(@RequestParam("deviceId") String deviceId) {
        // The task status is looked up by deviceId alone.
        TaskStatusBean taskStatus = bmsService.getTaskStatus(deviceId);
        return BaseResult.success(taskStatus);
    }

    @GetMapping("/history/cancel-task")
    public BaseResult<Object> cancelTask(@RequestParam("deviceId") String deviceId) {
        bmsService.cancelTask(deviceId);
        return BaseResult.success();
    }
}
