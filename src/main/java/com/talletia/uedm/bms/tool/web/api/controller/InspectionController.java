/*
 * Exposes HTTP endpoints under inspection for inspection tasks: creating, editing, name checks,
 * status changes, deletion, listing and task details, plus per-task item details, version-upgrade
 * counts, alarm handling notes, Excel export and lookup of a linked upgrade task id. Handlers
 * delegate to InspectionService, or to InspectionItemQueryService for alarm updates, and wrap the
 * results in BaseResult. Paging comes from two places: item details arrive already paged as a
 * PageHelper PageInfo, while the task list is paged after the full list is fetched. Validation
 * here is limited to @Validated request bodies and a few null or blank checks.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmPo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionSelectBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean;
import com.talletia.uedm.bms.tool.web.api.bean.VersionUpgradeStatisticsBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.CheckNameVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemBaseVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemDetailVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionTaskDeleteVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionTaskVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.InspectionItemQueryService;
import com.talletia.uedm.bms.tool.web.api.service.InspectionService;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.PageUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 巡检任务
 */
@Api(tags = "巡检任务")
@RestController
@RequestMapping("inspection")
public class InspectionController {

    private static final Logger log = LoggerFactory.getLogger(InspectionController.class);

    @Autowired
    private DeviceManagerService deviceManagerService;

    @Autowired
    private InspectionService inspectionService;

    @Autowired
    private InspectionItemQueryService inspectionItemQueryService;

    @PostMapping("/inspection-item-detail")
    @ApiOperation("巡检项详情")
    public BaseResult inspectionItemDetail(@RequestBody InspectionItemDetailVo vo) {
        // The language field is overwritten with the tag of the locale from I18nUtil before the
        // query, so any language sent by the client is ignored.
        vo.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        PageInfo<InspectionItemBaseVO> result = inspectionService.inspectionItemDetail(vo);
        // Total and rows are copied from the PageInfo, so the total reflects the whole result set
        // as reported by the service.
        return BaseResult.success(new PageVO(result.getTotal(), result.getList()));
    }

    @GetMapping("/inspection-versionUpgrade-statistics")
    @ApiOperation("巡检项版本检测数量统计")
    public BaseResult versionUpgradeStatistics(String taskId) {
        VersionUpgradeStatisticsBean result = inspectionService.versionUpgradeStatistics(taskId);
        return BaseResult.success(result);
    }

    @PostMapping("/batt-alarm-handle")
    @ApiOperation("告警处理和原因")
    public BaseResult alarmMeasureAndReason(@RequestBody InspectionBattAlarmPo vo) {
        boolean result = inspectionItemQueryService.updateAlarmReasonMeasure(vo);
        // On true the client gets a success wrapping an empty list with a total of 1. On false it
        // gets a plain failed result.
        if (result) {
            return BaseResult.success(new PageVO(1L, new ArrayList()));
        } else {
            return BaseResult.failed();
        }
    }

    @PostMapping("/delete-task")
    @ApiOperation("任务删除")
    public BaseResult deleteTask(@RequestBody InspectionTaskDeleteVo vo) {
        // Any exception from the bulk delete is logged and reported as a plain failure with no
        // message.
        try {
            inspectionService.deleteByIdList(vo.getIdList());
            return BaseResult.success();
        } catch (Exception e) {
            log.error("inspectionItemDetail error", e);
            return BaseResult.failed();
        }
    }

    @GetMapping("/export")
    @ApiOperation(value = "导出巡检项详情")
    public void export(@RequestParam(value = "taskId", required = true) String taskId,
                       HttpServletResponse response) throws IOException {
        // The export is written straight to the response. An IOException is declared and
        // propagates to the framework.
        inspectionService.export(taskId, response);
    }


    @RequestMapping(path = "select-by-condition", method = RequestMethod.POST)
    public BaseResult<PageVO<InspectionResultBean>> taskList(@RequestBody InspectionSelectBean bean) {
        try {
            List<InspectionResultBean> list = inspectionService.getTaskList(bean);
            // The total is counted before PageUtil is applied, so it covers all matching tasks.
            // When pageNo or pageSize is null the full list is returned.
            int total = list.size();
            if (bean.getPageNo() == null || bean.getPageSize() == null) {
                return BaseResult.success(new PageVO<>(total, list));
            }
            list = PageUtil.getPageList(list, bean.getPageNo(), bean.getPageSize());
            return BaseResult.success(new PageVO<>(total, list));
        } catch (BusinessException e) {
            log.error("taskList error", e);
            return BaseResult.failed();
        }
    }

    @PostMapping("/add")
    @ApiOperation("新增任务")
    public BaseResult<Object> addInspectionTask(@Validated @RequestBody InspectionTaskVO inspectionTaskVO) {
        // The task is added only for a non-null body. @Validated runs bean validation on the body
        // before the method is entered.
        if (null != inspectionTaskVO) {
            inspectionService.addInspectionTask(inspectionTaskVO);
            return BaseResult.success();
        }
        return BaseResult.failed();
    }

    @GetMapping("/getTaskInfo")
    @ApiOperation("获取任务详情")
    public BaseResult getTaskInfo(@RequestParam String id) {
        InspectionTaskVO taskInfo = inspectionService.getTaskInfo(id);
        return BaseResult.success(taskInfo);
    }

    @PostMapping("/edit")
    @ApiOperation("编辑任务")
    public BaseResult<Object> editInspectionTask(@Validated @RequestBody InspectionTaskVO taskVO) {
        // A blank id is answered with paramError and the service is never called. Otherwise the
        // edited task bean returned by the service becomes the response data.
        if (StringUtils.isBlank(taskVO.getId())) {
            return BaseResult.paramError();
        }
        InspectionTaskBean itemTaskBean = inspectionService.editInspectionTask(taskVO);
        return BaseResult.success(itemTaskBean);
    }

    @PostMapping("/check-name-unique")
    @ApiOperation("任务名唯一性校验")
    public BaseResult<Object> checkTaskName(@Validated @RequestBody CheckNameVo request) {
        // The name and the id both go to the service. The boolean is returned as data, so a name
        // that is not unique still gives a success status, with false as the data.
        boolean result = inspectionService.isTaskNameUnique(request.getName(), request.getId());
        return BaseResult.success(result);
    }

    @RequestMapping(path = "detail", method = RequestMethod.GET)
    public BaseResult<InspectionDetailBean> getDetailMsg(@RequestParam String id) {
        try {
            InspectionDetailBean inspectionDetailBean = inspectionService.getDetailInfo(id);
            return BaseResult.success(inspectionDetailBean);
        } catch (BusinessException e) {
            // A BusinessException from the detail lookup becomes a plain failed result; other
            // exceptions propagate.
            log.error("getDetailMsg error", e);
            return BaseResult.failed();
        }
    }

    @RequestMapping(path = "change-task-status", method = RequestMethod.GET)
    public BaseResult changeStatus(@RequestParam String id, @RequestParam String operation) {
        // The operation string is passed to the service without any check here.
        inspectionService.changeStatus(id, operation);
        return BaseResult.success();
    }

    @GetMapping(path = "/select-upgrade-task-id")
    @ApiOperation("根据巡检任务Id查询升级任务Id")
    public BaseResult selectUpgradeTaskId(@RequestParam String taskId){
        // The id found by the service is returned as-is inside a success result.
        String upgradeTaskId = inspectionService.selectUpgradeTaskId(taskId);
        return BaseResult.success(upgradeTaskId);
    }

}
