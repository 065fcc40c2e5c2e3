/*
 * Manages battery-inspection tasks: creating and editing them, listing them with filters and
 * sorting, moving them between statuses, deleting them together with their results, serving
 * per-item result pages and exporting a zipped Excel report. Add and edit share one validation
 * chain that may rewrite the request before it is stored. A task's progress is a JSON array string
 * of finished item numbers, and several checks test it by substring containment before results are
 * served. The export reads the task summary and every item's results, writes an xlsx and copied
 * history files into a per-call temporary directory, streams that directory as a zip and then
 * deletes it.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.WriteTable;
import com.alibaba.excel.write.style.column.SimpleColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.github.pagehelper.PageInfo;
import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.protocol.constant.UpgradePacketType;
import com.talletia.uedm.bms.tool.web.api.bean.InspectBattCellIndexBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandard;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmPo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionResultMapperBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionSelectBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.bean.ResultValueBean;
import com.talletia.uedm.bms.tool.web.api.bean.TaskDetailResultMapperBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean;
import com.talletia.uedm.bms.tool.web.api.bean.VersionUpgradeStatisticsBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.DataExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemAlarmVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemBaseVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemBattDataVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemDetailMultiDeviceVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemDetailVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemHistoricVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemParamVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemRealtimeVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionTaskVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionVersionUpgradeVo;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectStandardMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionParameterCheckMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionParameterSetMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.api.service.FileService;
import com.talletia.uedm.bms.tool.web.api.service.InspectionItemQueryService;
import com.talletia.uedm.bms.tool.web.api.service.InspectionService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeTaskService;
import com.talletia.uedm.bms.tool.web.common.enums.AlarmLevelEnum;
import com.talletia.uedm.bms.tool.web.common.enums.DryContactEnum;
import com.talletia.uedm.bms.tool.web.common.enums.InspectStatusEnum;
import com.talletia.uedm.bms.tool.web.common.enums.InspectionItemEnum;
import com.talletia.uedm.bms.tool.web.common.enums.InspectionMode;
import com.talletia.uedm.bms.tool.web.common.enums.MeasurePointGroupGetEnums;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.enums.UpgradeTaskTypeEnum;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.exception.IllegalParameterException;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtils;
import com.talletia.uedm.bms.tool.web.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 巡检任务Service
 */
@Service
public class InspectionServiceImpl implements InspectionService {

    private static final Logger log = LoggerFactory.getLogger(InspectionServiceImpl.class);

    @Autowired
    private InspectionMapper inspectionMapper;
    @Autowired
    private InspectionParameterCheckMapper inspectionParameterCheckMapper;
    @Autowired
    private InspectionParameterSetMapper inspectionParameterSetMapper;
    @Autowired
    private DeviceInfoMapper deviceInfoMapper;
    /**
     * Its startInspectTask is called by changeExecuteStatus only after the task is marked
     * inspecting and its old results have been removed.
     */
    @Autowired
    private InspectionItemTaskServiceImpl inspectionItemTaskService;
    @Autowired
    private RealTimeDataMapper realTimeDataMapper;
    @Autowired
    private InspectionItemQueryService inspectionItemQueryService;
    @Autowired
    private InspectStandardMapper inspectStandardMapper;
    @Autowired
    private FileService fileService;
    /**
     * Gives the measure point definition for each exported realtime row, which selectRealData
     * needs for enum mapping, desensitization and the multi-point name suffix.
     */
    @Resource
    private CacheService cacheService;
    @Resource
    private RealTimeDataServiceImpl realTimeDataService;

    @Resource
    private AlarmAttributeService alarmAttributeService;
    @Resource
    private UpgradeFileService upgradeFileService;
    /**
     * Supplies the fixed list of inspection items for every non-advance mode, read in
     * validateForScene.
     */
    @Resource
    private BmsToolProperties bmsToolProperties;

    @Autowired
    private UpgradeTaskService upgradeTaskService;

    /**
     * Operation keywords compared in changeStatus; anything other than STOP goes to
     * changeExecuteStatus, which rejects every value except EXECUTE.
     */
    public static final String STOP = "stop";
    public static final String EXECUTE = "execute";


    /**
     * Keyed by a device's BMS version; the value is the measure point id whose first realtime
     * value getDeviceInfo shows as the manufacturer. A version missing from this map looks up a
     * null id.
     */
    public static final Map<String, String> bmsWithStandardPoint = new HashMap<>();

    /**
     * Keyed by a site type code; each value is a JSON string with zh-CN and en-US labels, resolved
     * for the current language by baseInfoData. Codes not in the map are left out of the export.
     */
    public static final Map<String, String> site_Type = new HashMap<>();

    /**
     * sortBy reaches getOrderResult as a column name, so only one identifier-like token is
     * accepted: a letter or underscore followed by letters, digits or underscores. For example
     * "begin_Time" passes and "name desc" fails on the space.
     */
    private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");

    static {
        // Both maps are filled once, when the class is loaded.
        bmsWithStandardPoint.put("R311", "1188");
        bmsWithStandardPoint.put("FB100B3", "2550");
        bmsWithStandardPoint.put("FB50B1", "5313");
        bmsWithStandardPoint.put("FB100B2", "3550");
        bmsWithStandardPoint.put("FB150B1", "4550");
        bmsWithStandardPoint.put("FB100B1", "6313");

        site_Type.put("grid", "{\"zh-CN\":\"市电\",\"en-US\":\"Grid\"}");
        site_Type.put("pv", "{\"zh-CN\":\"太阳能\",\"en-US\":\"PV\"}");
        site_Type.put("dg", "{\"zh-CN\":\"油机\",\"en-US\":\"D.G.\"}");
        site_Type.put("pbac", "{\"zh-CN\":\"铅酸混用\",\"en-US\":\"Mixed with VRLA\"}");
        site_Type.put("fb", "{\"zh-CN\":\"锂电混用\",\"en-US\":\"Mixed with Li Battery\"}");

    }

    /**
     * 巡检项详情数据
     *
     * @param vo 请求参数
     * @return 分页结果
     */
    @Override
    public PageInfo<InspectionItemBaseVO> inspectionItemDetail(InspectionItemDetailVo vo) {
        // The request names a single device, so it is wrapped as a one-element device list; this
        // lets the same query-service methods that export calls with every device serve one device
        // here.
        InspectionItemDetailMultiDeviceVo multiDeviceVo = new InspectionItemDetailMultiDeviceVo();
        BeanUtils.copyProperties(vo, multiDeviceVo);
        multiDeviceVo.setDeviceIds(Collections.singletonList(vo.getDeviceId()));

        PageInfo<InspectionItemBaseVO> resultAll = new PageInfo<>();
        // The item number picks which result set is returned; any number outside 1 to 7 matches no
        // case and yields an empty PageInfo.
        int item = vo.getItemNum();

        // Every item except 6 first goes through progressJudge, which throws while that item is
        // unfinished in a running or stopped task. Item 6 instead runs alarmHistoryExport, which
        // throws only when the item is finished but has no alarm rows.
        switch (item) {
            case 1:
                progressJudge(multiDeviceVo);
                resultAll = inspectionItemQueryService.parameterCheck(multiDeviceVo);
                break;
            case 2:
                progressJudge(multiDeviceVo);
                resultAll = inspectionItemQueryService.parameterSet(multiDeviceVo);
                break;
            case 3:
                progressJudge(multiDeviceVo);
                resultAll = batteryAnalysisCombine(multiDeviceVo);
                break;
            case 4:
                progressJudge(multiDeviceVo);
                resultAll = inspectionItemQueryService.batteryAlarmAnalyse(multiDeviceVo);
                break;
            case 5:
                progressJudge(multiDeviceVo);
                resultAll = inspectionItemQueryService.realtimeExport(multiDeviceVo);
                break;
            case 6:
                alarmHistoryExport(multiDeviceVo);
                resultAll = inspectionItemQueryService.historicExport(multiDeviceVo);
                break;

            case 7:
                progressJudge(multiDeviceVo);
                resultAll = inspectionItemQueryService.versionUpgradeDetection(multiDeviceVo);
                break;
            default:
                break;
        }
        return resultAll;
    }

    /**
     * Throws only for an existing task whose progress text lacks this item number and whose status
     * is inspecting (INSPECTING error) or stopped (INSPECT_ERROR). Example: progress "[1,3]" on an
     * inspecting task throws for item 2 and passes for item 3. Completed and to-execute tasks
     * never throw, an unknown task id is not checked at all, and a null progress counts as not
     * containing the item.
     */
    private void progressJudge(InspectionItemDetailMultiDeviceVo multiDeviceVo) {
        InspectionTaskBean taskBean = inspectionMapper.selectById(multiDeviceVo.getId());
        if (taskBean != null) {
            if (!StringUtils.contains(taskBean.getProgress(), String.valueOf(multiDeviceVo.getItemNum()))
                    && InspectStatusEnum.INSPECTING.getValue().equals(taskBean.getStatus())) {
                log.error(StatusCode.INSPECTING.getMessage());
                throw new BusinessException(StatusCode.INSPECTING.getCode(), StatusCode.INSPECTING.getMessage());
            }
            if (!StringUtils.contains(taskBean.getProgress(), String.valueOf(multiDeviceVo.getItemNum()))
                    && InspectStatusEnum.STOPED.getValue().equals(taskBean.getStatus())) {
                log.error(StatusCode.INSPECT_ERROR.getMessage());
                throw new BusinessException(StatusCode.INSPECT_ERROR.getCode(), StatusCode.INSPECT_ERROR.getMessage());
            }
        }

    }

    /**
     * Raises a dedicated error when the battery-alarm result for this task and these devices is
     * empty while the item number already appears in progress, so the caller learns that history
     * is empty because no alarm happened rather than because the item is still running.
     */
    private void alarmHistoryExport(InspectionItemDetailMultiDeviceVo multiDeviceVo) {
        List<InspectionBattAlarmPo> batteryAlarmAnalyse = inspectionMapper.selectBattAlarmResult(multiDeviceVo.getId(), multiDeviceVo.getDeviceIds());
        InspectionTaskBean taskBean = inspectionMapper.selectById(multiDeviceVo.getId());
        if (CollectionUtils.isEmpty(batteryAlarmAnalyse) && StringUtils.contains(taskBean.getProgress(), String.valueOf(multiDeviceVo.getItemNum()))) {
            log.error(StatusCode.HISTORY_EXPORT_NO_RESULT_BECAUSE_OF_NO_ALARM.getMessage());
            throw new BusinessException(StatusCode.HISTORY_EXPORT_NO_RESULT_BECAUSE_OF_NO_ALARM.getCode(), StatusCode.HISTORY_EXPORT_NO_RESULT_BECAUSE_OF_NO_ALARM.getMessage());
        }
    }

    /**
     * 合并整组电池数据与单体电池数据
     *
     * @param multiDeviceVo
     */
    private PageInfo<InspectionItemBaseVO> batteryAnalysisCombine(InspectionItemDetailMultiDeviceVo multiDeviceVo) {
        // Whole-group rows come first, then single-cell rows, and the two lists are joined with no
        // paging. The total is the combined size, so every row arrives in one page.
        List<InspectionItemBaseVO> result = new ArrayList<>();
        List<InspectionItemBaseVO> batteryAll = inspectionItemQueryService.batteryAll(multiDeviceVo);
        List<InspectionItemBaseVO> batterySingle = inspectionItemQueryService.batterySingle(multiDeviceVo);
        result.addAll(batteryAll);
        result.addAll(batterySingle);

        PageInfo<InspectionItemBaseVO> resultPageInfo = new PageInfo<>();
        resultPageInfo.setTotal(result.size());
        log.info("batteryAnalysisCombine:{}", result.size());
        resultPageInfo.setList(result);
        return resultPageInfo;
    }

    /**
     * 根据巡检任务id删除该任务(支持批量删除)
     *
     * @param taskIds
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteByIdList(List<String> taskIds) {

        // The whole delete shares one transaction that rolls back on any exception. Every failure,
        // including the status check's own BusinessException, is caught and rethrown as
        // BusinessException code 400 carrying only the original message.
        try {
            //1.更新数据库，删除历史任务
            taskStatusJudge(taskIds);
            inspectionMapper.deleteInspectionTask(taskIds);
            //2.删除历史任务的巡检结果
            deleteInspectionResult(taskIds);
            // Tasks that have no upgrade task give null ids, which are dropped; the upgrade
            // service is called only when at least one real id remains.
            List<String> list = inspectionMapper.selectUpgradeTaskIds(taskIds);
            List<String> upgradeTaskIds = list.stream()
                    .filter(s -> s != null)
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(upgradeTaskIds)) {
                upgradeTaskService.deleteUpgradeTask(upgradeTaskIds);
            }
            //3.删除巡检详情
            inspectionMapper.deleteInspectionTaskDetail(taskIds);

            return true;

        } catch (Exception e) {
            log.error("delete error", e);
            throw new BusinessException(400, e.getMessage());
        }
    }

    @Override
    public void deleteInspectionResult(List<String> taskIds) {
        inspectionMapper.deleteInspectionDeviceStatusByIdList(taskIds);

        inspectionMapper.deleteInspectionParamCheck(taskIds);
        inspectionMapper.deleteInspectionParamSet(taskIds);

        inspectionMapper.deleteInspectionBattDataAll(taskIds);
        inspectionMapper.deleteInspectionBattDataSingle(taskIds);
        inspectionMapper.deleteInspectionBattAlarm(taskIds);
        // Stored files are removed through the file service one task at a time, before the file
        // info rows of all tasks are deleted in a single call.
        for (String taskId : taskIds) {
            fileService.deleteFileByInspectTaskId(taskId);
        }
        inspectionMapper.deleteFileInfoByTaskId(taskIds);
        inspectionMapper.deleteInspectionXlsExportResult(taskIds);
    }

    /**
     * Collects the ids of all tasks (no name filter) that are stopped, completed or waiting to
     * run. A requested id outside that set, such as an inspecting task or an unknown id, aborts
     * with the offending id in the message. Example: ids [a, b] where b is inspecting throws for
     * b. A null list passes.
     */
    private void taskStatusJudge(List<String> taskIds) {
        List<String> status = new ArrayList<>();
        status.add(InspectStatusEnum.STOPED.getValue());
        status.add(InspectStatusEnum.COMPLETED.getValue());
        status.add(InspectStatusEnum.TO_EXECUTE.getValue());
        List<InspectionResultMapperBean> result = inspectionMapper.getNoOrderResult(null, status);
        List<String> resultCanDelete = result.stream().map(InspectionResultMapperBean::getId).collect(Collectors.toList());
        if (taskIds != null) {
            for (String id : taskIds) {
                if (!resultCanDelete.contains(id)) {
                    log.error("can not delete this task:{} with wrong status", id);
                    throw new BusinessException(StatusCode.VERIFICATION_FAILURE.getCode(), "can not delete this task with wrong status:" + id);
                }
            }
        }

    }


    /**
     * 查询巡检任务列表，支持筛选和排序
     *
     * @param bean
     * @return List<InspectionResultBean>
     */
    @Override
    public List<InspectionResultBean> getTaskList(InspectionSelectBean bean) {

        // The database sorts only when both order and sortBy are non-blank; otherwise the results
        // are sorted here by update time, newest first, with null times last.
        if (!StringUtils.isBlank(bean.getOrder()) && !StringUtils.isBlank(bean.getSortBy())) {
            //这一段是关于排序字段判空，然后key转换
            changeInspectionSelectBean(bean);
            // Beyond the column pattern, order must equal the code of some OrderEnum constant,
            // ignoring case.
            validateSortParams(bean);
            //这一段是直接查询,完成了选取与排序
            List<InspectionResultMapperBean> mapperOrderResult = inspectionMapper.getOrderResult(bean.getName(), bean.getStatus(), bean.getSortBy(), bean.getOrder());
            if (CollectionUtils.isNotEmpty(mapperOrderResult)) {
                //转换并按更新时间筛选
                return changeAndFilterResultBean(mapperOrderResult, bean);
            } else {
                return new ArrayList<>();
            }

        } else {
            List<InspectionResultMapperBean> mapperNoOrderResult = inspectionMapper.getNoOrderResult(bean.getName(), bean.getStatus());

            if (CollectionUtils.isNotEmpty(mapperNoOrderResult)) {

                List<InspectionResultBean> inspectionResultBeanList = changeAndFilterResultBean(mapperNoOrderResult, bean);
                // Update times are strings, so the newest-first order is the reverse of their
                // string order.
                return inspectionResultBeanList.stream().sorted(Comparator.comparing(InspectionResultBean::getUpdateTime, Comparator.nullsLast(Comparator.reverseOrder()))).collect(Collectors.toList());

            } else {
                return new ArrayList<>();
            }

        }

    }

    private void validateSortParams(InspectionSelectBean bean) {
        // Rejects any sortBy that is not a single identifier, before it is used as a column.
        if (!SORT_COLUMN_PATTERN.matcher(bean.getSortBy()).matches()) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        // Returns on the first OrderEnum whose code matches order; if none matches, the request is
        // rejected as illegal.
        for (OrderEnum orderEnum : OrderEnum.values()) {
            if (StringUtils.equalsIgnoreCase(String.valueOf(orderEnum.getCode()), bean.getOrder())) {
                return;
            }
        }
        throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
    }

    /**
     * Maps the two camel-case keys the client may send to their column names; every other sortBy
     * passes unchanged. sortBy must be non-null here, which the non-blank check in getTaskList
     * guarantees.
     */
    public void changeInspectionSelectBean(InspectionSelectBean bean) {
        if (bean.getSortBy().equals("beginTime")) {
            bean.setSortBy("begin_Time");
        }
        if (bean.getSortBy().equals("endTime")) {
            bean.setSortBy("end_Time");
        }
    }

    /**
     * Converts the rows first, because the update-time filter works on the converted beans' update
     * time.
     */
    public List<InspectionResultBean> changeAndFilterResultBean(List<InspectionResultMapperBean> mapperResult, InspectionSelectBean bean) {
        List<InspectionResultBean> inspectionResultBeanList = changeResultBean(mapperResult);
        return filterResultBean(inspectionResultBeanList, bean);
    }

    /**
     * Copies each row in order and derives two counts: completed items are the entries in the
     * progress JSON array (progress "[1,2,4]" gives 3), and all items come from the stored item
     * count.
     */
    public List<InspectionResultBean> changeResultBean(List<InspectionResultMapperBean> mapperNoOrderResult) {
        List<InspectionResultBean> inspectionResultBeanList = new ArrayList<>();
        for (InspectionResultMapperBean inspectionResultMapperBean : mapperNoOrderResult) {
            InspectionResultBean inspectionResultBean = new InspectionResultBean();
            inspectionResultBean.setTaskId(inspectionResultMapperBean.getId());
            inspectionResultBean.setTaskName(inspectionResultMapperBean.getName());
            inspectionResultBean.setInspectStandardName(inspectionResultMapperBean.getStandardName());
            inspectionResultBean.setBeginTime(inspectionResultMapperBean.getBeginTime());
            inspectionResultBean.setEndTime(inspectionResultMapperBean.getEndTime());
            inspectionResultBean.setStatus(inspectionResultMapperBean.getStatus());
            String progress = inspectionResultMapperBean.getProgress();
            // The progress string must be a JSON array of integers; addInspectionTask starts it as
            // "[]", which counts as 0 completed items.
            List<Integer> compeledItem = JSON.parseArray(progress, Integer.class);
            inspectionResultBean.setCompeledItem(compeledItem.size());
            inspectionResultBean.setAllItem(inspectionResultMapperBean.getInspectionItemNum());
            // Update time is gmtModified when non-blank, else gmtCreate, so a task never edited
            // still has a value to filter and sort on.
            if (StringUtils.isBlank(inspectionResultMapperBean.getGmtModified())) {
                inspectionResultBean.setUpdateTime(inspectionResultMapperBean.getGmtCreate());
                inspectionResultBeanList.add(inspectionResultBean);
            } else {
                inspectionResultBean.setUpdateTime(inspectionResultMapperBean.getGmtModified());
                inspectionResultBeanList.add(inspectionResultBean);
            }
        }
        return inspectionResultBeanList;
    }

    /**
     * Filters on update time by string comparison, with both bounds inclusive. With both bounds
     * set, a row is kept when it is at or after the begin and at or before the end. With only a
     * begin, the end is open. The remaining cases, only an end or no bound, go to
     * deepFilterResultBean.
     */
    public List<InspectionResultBean> filterResultBean(List<InspectionResultBean> inspectionResultBeanList, InspectionSelectBean bean) {
        if (StringUtils.isNotBlank(bean.getUpdateBeginTime()) && StringUtils.isNotBlank(bean.getUpdateEndTime())) {
            List<InspectionResultBean> filterBeginBeanList = inspectionResultBeanList.stream().filter(p -> p.getUpdateTime().compareTo(bean.getUpdateBeginTime()) >= 0).collect(Collectors.toList());
            return filterBeginBeanList.stream().filter(p -> p.getUpdateTime().compareTo(bean.getUpdateEndTime()) <= 0).collect(Collectors.toList());
        } else if (StringUtils.isNotBlank(bean.getUpdateBeginTime()) && StringUtils.isBlank(bean.getUpdateEndTime())) {
            return inspectionResultBeanList.stream().filter(p -> p.getUpdateTime().compareTo(bean.getUpdateBeginTime()) >= 0).collect(Collectors.toList());
        } else {
            return deepFilterResultBean(inspectionResultBeanList, bean);
        }
    }

    /**
     * Handles the cases with no begin bound: only an end keeps rows at or before it, and no bounds
     * return the list unchanged.
     */
    public List<InspectionResultBean> deepFilterResultBean(List<InspectionResultBean> inspectionResultBeanList, InspectionSelectBean bean) {
        if (StringUtils.isBlank(bean.getUpdateBeginTime()) && StringUtils.isNotBlank(bean.getUpdateEndTime())) {
            return inspectionResultBeanList.stream().filter(p -> p.getUpdateTime().compareTo(bean.getUpdateEndTime()) <= 0).collect(Collectors.toList());
        } else {
            return inspectionResultBeanList;
        }
    }

    /**
     * 获取巡检信息摘要
     *
     * @param id 巡检任务id
     * @return 巡检任务详细信息
     */
    @Override
    public InspectionDetailBean getDetailInfo(String id) {
        // An unknown id returns an empty bean with no devices set rather than null.
        InspectionDetailBean inspectionDetailBean = new InspectionDetailBean();
        TaskDetailResultMapperBean taskDetailResultMapperBean = inspectionMapper.selectDetailResultMapper(id);
        if (taskDetailResultMapperBean != null) {
            List<InspectionDeviceBean> inspectionDeviceBeanList = new ArrayList<>();

            inspectionDetailBean.setMarketProject(taskDetailResultMapperBean.getMarketProject());
            inspectionDetailBean.setSiteGroupName(taskDetailResultMapperBean.getSiteGroupName());
            inspectionDetailBean.setSiteNameNum(taskDetailResultMapperBean.getSiteNameNum());
            // The stored site type is a JSON array string; it is parsed back into a list of codes.
            inspectionDetailBean.setSiteType(JSON.parseArray(taskDetailResultMapperBean.getSiteType(), String.class));
            inspectionDetailBean.setInspectionPerson(taskDetailResultMapperBean.getInspectionPerson());
            inspectionDetailBean.setEmail(taskDetailResultMapperBean.getEmail());
            inspectionDetailBean.setPhoneNum(taskDetailResultMapperBean.getPhoneNum());
            inspectionDetailBean.setBmsVersion(taskDetailResultMapperBean.getBmsVersion());
            inspectionDetailBean.setInspectStandardName(taskDetailResultMapperBean.getStandardName());
            inspectionDetailBean.setInspectStandardId(taskDetailResultMapperBean.getInspectStandardId());
            inspectionDetailBean.setBeginTime(taskDetailResultMapperBean.getBeginTime());
            inspectionDetailBean.setEndTime(taskDetailResultMapperBean.getEndTime());

            if (StringUtils.isNotBlank(taskDetailResultMapperBean.getGmtModified())) {
                inspectionDetailBean.setUpdateTime(taskDetailResultMapperBean.getGmtModified());
            } else {
                inspectionDetailBean.setUpdateTime(taskDetailResultMapperBean.getGmtCreate());
            }
            // The stored item list is parsed once and used both as the detail's item list and as
            // the items whose status is looked up for each device.
            List<Integer> inspectionItem = JSON.parseArray(taskDetailResultMapperBean.getInspectionItem(), Integer.class);
            log.info("getDetailInfo inspectionItem{}", inspectionItem.size());
            inspectionDetailBean.setInspectionItem(inspectionItem);

            List<String> devices = JSON.parseArray(taskDetailResultMapperBean.getDeviceIds(), String.class);
            log.info("getDetailInfo devices{}", devices.size());

            // Builds one device bean per stored device id, in stored order.
            for (String device : devices) {
                InspectionDeviceBean inspectionDeviceBean = new InspectionDeviceBean();
                inspectionDeviceBean = getDeviceInfo(device, inspectionDeviceBean, inspectionItem, id);
                inspectionDeviceBeanList.add(inspectionDeviceBean);
            }
            inspectionDetailBean.setDevice(inspectionDeviceBeanList);
        }
        return inspectionDetailBean;
    }

    /**
     * Fills one device's display data and per-item results. The name is
     * "bmsVersion-channelNum-serialNum", and the export uses it as column header, sort key and map
     * key. When the device record is missing, only the id and results are set.
     */
    public InspectionDeviceBean getDeviceInfo(String device, InspectionDeviceBean inspectionDeviceBean, List<Integer> inspectionItem, String id) {
        DeviceInfoVo deviceInfoVo = deviceInfoMapper.queryById(device);
        log.info("getDeviceInfo deviceInfoVo{}", deviceInfoVo);
        inspectionDeviceBean.setId(device);
        if (deviceInfoVo != null) {
            inspectionDeviceBean.setName(deviceInfoVo.getBmsVersion() + "-" + deviceInfoVo.getChannelNum() + "-" + deviceInfoVo.getSerialNum());
            inspectionDeviceBean.setSerialNum(deviceInfoVo.getSerialNum());
            //根据标准测点组专用参数表中的标准测点ID，通过实时数据接口获取生产厂家
            List<String> smpIds = new ArrayList<>();
            // Manufacturer lookup: the device's BMS version selects a standard point id from the
            // static map, and the first realtime value of that point for this device becomes the
            // manufacturer. With no realtime rows the manufacturer stays unset.
            smpIds.add(bmsWithStandardPoint.get((deviceInfoVo.getBmsVersion())));
            log.info("getDeviceInfo smpIds{}", smpIds.get(0));
            if (CollectionUtils.isNotEmpty(smpIds)) {
                List<RealTimeData> realTimeDataList = realTimeDataMapper.selectByMpIds(smpIds, deviceInfoVo.getId());
                log.info("getDeviceInfo realTimeDataList{}", realTimeDataList);
                if (CollectionUtils.isNotEmpty(realTimeDataList)) {
                    inspectionDeviceBean.setManufacturer(realTimeDataList.get(0).getVal());
                }
            }
        }
        // The map is filled in place by findDeviceStatus, which returns the same map.
        Map<Integer, Boolean> result = new HashMap<>();
        result = findDeviceStatus(result, id, inspectionItem, device);
        inspectionDeviceBean.setResult(result);
        return inspectionDeviceBean;
    }

    /**
     * Runs one status query per item for this task and device. Items with no status row are left
     * out of the map rather than stored as false, so the caller sees only items that have a
     * result.
     */
    public Map<Integer, Boolean> findDeviceStatus(Map<Integer, Boolean> result, String id, List<Integer> items, String deviceId) {
        for (Integer item : items) {
            InspectionDeviceStatusBO deviceStatusByCondition = inspectionMapper.findDeviceStatusByCondition(id, item, deviceId);
            log.info("findDeviceStatus deviceStatusByCondition{}", deviceStatusByCondition);
            if (deviceStatusByCondition != null) {
                result.put(item, deviceStatusByCondition.getResult());
            }

        }
        return result;
    }


    /**
     * 判断任务名字唯一
     *
     * @param name 任务名字
     * @param id   任务id
     * @return
     */
    @Override
    public boolean isTaskNameUnique(String name, String id) {

        // A name counts as unique when no task has it, or when the task that has it is the one
        // being edited. addInspectionTask passes a null id, so any existing task with the name
        // fails the check.
        InspectionTaskBean taskBean = inspectionMapper.selectByName(name);
        if (taskBean == null) {
            return true;
        }
        return taskBean.getId().equals(id);
    }

    /**
     * 编辑巡检任务
     *
     * @param taskVO 请求参数
     * @return 巡检任务
     */
    @Override
    public InspectionTaskBean editInspectionTask(InspectionTaskVO taskVO) {
        // Steps run in a fixed order: existence, mode, name uniqueness, mode validation, standard
        // check, battery-count check, then copy and store. The standard and battery checks come
        // after validateForScene because that method replaces the item list they inspect.
        InspectionTaskBean existBean = inspectionMapper.selectById(taskVO.getId());
        if (null == existBean) {
            log.error("id {} does not exist", taskVO.getId());
            throw new IllegalParameterException();
        }

        // A mode value that InspectionMode cannot map gives null, which is rejected as an invalid
        // mode.
        InspectionMode mode = InspectionMode.valOf(taskVO.getMode());
        AssertionUtils.parameterNotNull(mode, "Invalid inspection mode");
        if (!isTaskNameUnique(taskVO.getName(), taskVO.getId())) {
            throw new BusinessException(StatusCode.NAME_ALREADY_EXISTS);
        }
        InspectionTaskBean taskBean = new InspectionTaskBean();
        // Advance mode keeps the items and upgrade files the user chose; every other mode has them
        // overwritten from configuration.
        if (mode == InspectionMode.ADVANCE) {
            validateForAdvanceMode(taskVO);
        } else {
            validateForScene(mode, taskVO);
        }
        validateInspectionStandard(taskVO);

        validateForBatteryData(taskVO);
        // Copying after validation carries over the fields validateForScene set on the request
        // (isUpgrade, bms, bdu, items); the item list, device list and site types are then stored
        // explicitly as JSON strings.
        BeanUtils.copyProperties(taskVO, taskBean);
        taskBean.setInspectionItem(JSON.toJSONString(taskVO.getInspectionItem()));
        taskBean.setInspectionItemNum(taskVO.getInspectionItem().size());
        List<String> siteType = taskVO.getSiteType();
        // Site type defaults to "[]" when empty or absent, so the stored value always parses back
        // to a list.
        taskBean.setSiteType("[]");
        if (!CollectionUtils.isEmpty(siteType)) {
            taskBean.setSiteType(JSON.toJSONString(siteType));
        }
        // Editing sets only gmtModified to now; listings and details prefer it over gmtCreate as
        // the update time.
        taskBean.setGmtModified(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
        taskBean.setDeviceIds(JSON.toJSONString(taskVO.getDeviceIds()));
        inspectionMapper.editTask(taskBean);
        return taskBean;
    }

    /**
     * Items are held as strings, so the battery-data item's code is compared as a string. A task
     * that includes that item must give a battery count.
     */
    public void validateForBatteryData(InspectionTaskVO taskVO) {
        if (taskVO.getInspectionItem().contains(String.valueOf(InspectionItemEnum.BATTERY_DATA_ANALYSIS.getCode()))
                && taskVO.getBatteryNum() == null) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
    }

    /**
     * Non-advance modes take their items from configuration and always upgrade. Upgrade files are
     * cleared and then set only when exactly one file of that type exists for the task's battery
     * model. Example: two BMS files and one BDU file leave bms null and set bdu to the single BDU
     * file's id. The request object itself is changed, and callers copy it afterwards.
     */
    public void validateForScene(InspectionMode mode, InspectionTaskVO taskVO) {
        List<String> list = bmsToolProperties.getInspectionItems(mode);
        taskVO.setIsUpgrade(true);
        taskVO.setInspectionItem(list);
        taskVO.setBms(null);
        taskVO.setBdu(null);
        UpgradeFileBean query = new UpgradeFileBean();
        query.setBatteryModel(taskVO.getBmsVersion());
        List<UpgradeFileBean> upgradeFiles = upgradeFileService.selectList(query);
        if (upgradeFiles.size() > 0) {
            // Files are grouped by type so the BMS and BDU candidates can be counted separately; a
            // type with no files gives null from the map.
            Map<String, List<UpgradeFileBean>> fileMap = upgradeFiles.stream().collect(Collectors.groupingBy(UpgradeFileBean::getType));
            List<UpgradeFileBean> bmsFiles = fileMap.get(UpgradeTaskTypeEnum.BMS.getValue());
            List<UpgradeFileBean> bduFiles = fileMap.get(UpgradeTaskTypeEnum.BDU.getValue());
            if (bmsFiles != null && bmsFiles.size() == 1) {
                taskVO.setBms(bmsFiles.get(0).getId());
            }
            if (bduFiles != null && bduFiles.size() == 1) {
                taskVO.setBdu(bduFiles.get(0).getId());
            }
        }
    }

    /**
     * 新增巡检任务
     *
     * @param taskVO 请求参数
     */
    @Override
    public void addInspectionTask(InspectionTaskVO taskVO) {
        // The request is copied once before the name check only so the name can be read from the
        // bean; the second copy, after validation, picks up anything validateForScene changed.
        log.info("addInspectionTask inspectionTaskVO {}", taskVO);
        InspectionMode mode = InspectionMode.valOf(taskVO.getMode());
        AssertionUtils.parameterNotNull(mode, "Invalid inspection mode");
        InspectionTaskBean taskBean = new InspectionTaskBean();
        BeanUtils.copyProperties(taskVO, taskBean);
        if (!isTaskNameUnique(taskBean.getName(), null)) {
            throw new BusinessException(StatusCode.NAME_ALREADY_EXISTS);
        }
        if (mode == InspectionMode.ADVANCE) {
            validateForAdvanceMode(taskVO);
        } else {
            validateForScene(mode, taskVO);
        }
        validateInspectionStandard(taskVO);

        validateForBatteryData(taskVO);

        BeanUtils.copyProperties(taskVO, taskBean);
        taskBean.setInspectionItem(JSON.toJSONString(taskVO.getInspectionItem()));
        taskBean.setInspectionItemNum(taskVO.getInspectionItem().size());
        // New tasks get a random UUID, start as waiting to run, and have an empty progress array
        // so no item counts as finished.
        taskBean.setId(UUID.randomUUID().toString());
        taskBean.setDeviceIds(JSON.toJSONString(taskVO.getDeviceIds()));
        taskBean.setStatus(InspectStatusEnum.TO_EXECUTE.getValue());
        taskBean.setProgress("[]");
        taskBean.setSiteType("[]");
        List<String> siteType = taskVO.getSiteType();
        if (!CollectionUtils.isEmpty(siteType)) {
            taskBean.setSiteType(JSON.toJSONString(siteType));
        }
        // Only gmtCreate is set on creation, so the update time shown is the creation time until
        // the first edit.
        taskBean.setGmtCreate(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
        log.info("InspectionTaskBean itemTaskBean {}", taskBean);
        inspectionMapper.addTask(taskBean);
    }

    /**
     * Parameter check and parameter setting both compare against an inspection standard, so either
     * item requires a non-blank standard id.
     */
    public void validateInspectionStandard(InspectionTaskVO taskVO) {
        String paramCheckCode = String.valueOf(InspectionItemEnum.PARAM_CHECK.getCode());
        String paramSettingCode = String.valueOf(InspectionItemEnum.PARAM_SETTING.getCode());
        if (CollectionUtils.containsAny(taskVO.getInspectionItem(), paramCheckCode, paramSettingCode) && StringUtils.isBlank(taskVO.getInspectStandardId())) {
            throw new BusinessException(StatusCode.INSPECTION_STANDARD_IS_REQUIRED);
        }
    }

    /**
     * Advance mode must name at least one item and say explicitly whether to upgrade. Upgrading
     * needs at least one of the BMS and BDU file ids to be non-blank.
     */
    public void validateForAdvanceMode(InspectionTaskVO taskVO) {
        if (CollectionUtils.isEmpty(taskVO.getInspectionItem()) || taskVO.getIsUpgrade() == null) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }

        if (BooleanUtils.isTrue(taskVO.getIsUpgrade()) && StringUtils.isAllBlank(taskVO.getBms(), taskVO.getBdu())) {
            throw new BusinessException(StatusCode.UPGRADE_FILE_NOT_NULL);
        }
    }

    /**
     * 变更巡检状态 目前只有两个 execute, stop
     *
     * @param id
     * @param operation
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeStatus(String id, String operation) {
        // Stopping is allowed only from inspecting; it sets stopped and records the current time.
        // Every other operation goes to changeExecuteStatus, and both paths share this method's
        // transaction.
        String status = inspectionMapper.selectStatusByTaskId(id);
        if (operation.equals(STOP)) {
            if (status.equals(InspectStatusEnum.INSPECTING.getValue())) {
                String currentTime = DateTimeUtils.getCurrentTime();
                inspectionMapper.updateInspectingStatusById(id, InspectStatusEnum.STOPED.getValue(), currentTime);
            } else {
                throw new BusinessException(StatusCode.ERROR_STOP_STATUS);
            }
        } else {
            changeExecuteStatus(id, operation, status);
        }


    }

    /**
     * 查询巡检任务详情
     *
     * @param id
     * @return
     */
    @Override
    public InspectionTaskVO getTaskInfo(String id) {
        // Returns null for an unknown task. The JSON strings written by add and edit are parsed
        // back into lists, and the standard's name is looked up separately because the task row
        // keeps only the standard id.
        InspectionTaskVO taskVO = new InspectionTaskVO();
        InspectionTaskBean inspectionTaskBean = inspectionMapper.selectByTaskId(id);
        if (inspectionTaskBean == null) {
            return null;
        }
        BeanUtils.copyProperties(inspectionTaskBean, taskVO);
        InspectStandard inspectStandard = inspectStandardMapper.selectById(inspectionTaskBean.getInspectStandardId());
        if (inspectStandard != null) {
            taskVO.setInspectStandardName(inspectStandard.getStandardName());
        }
        taskVO.setInspectionItem(JSON.parseArray(inspectionTaskBean.getInspectionItem(), String.class));
        taskVO.setDeviceIds(JSON.parseArray(inspectionTaskBean.getDeviceIds(), String.class));
        taskVO.setSiteType(JSON.parseArray(inspectionTaskBean.getSiteType(), String.class));
        return taskVO;
    }

    /**
     * A run may start from waiting, stopped or completed, and anything else is rejected. The
     * status is set to inspecting first, then earlier results are deleted so the new run starts
     * from empty, and only then is the task started.
     */
    public void changeExecuteStatus(String id, String operation, String status) {
        if (operation.equals(EXECUTE)) {
            if (status.equals(InspectStatusEnum.TO_EXECUTE.getValue()) || status.equals(
                    InspectStatusEnum.STOPED.getValue()) || status.equals(InspectStatusEnum.COMPLETED.getValue())) {
                String currentTime = DateTimeUtils.getCurrentTime();
                inspectionMapper.updateOtherStatusById(id, InspectStatusEnum.INSPECTING.getValue(), currentTime);
                deleteInspectionResult(Collections.singletonList(id));
                inspectionItemTaskService.startInspectTask(id);
            } else {
                throw new BusinessException(StatusCode.ERROR_EXECUTING_STATUS);
            }
        } else {
            throw new BusinessException(StatusCode.ERROR_EXECUTING_STATUS);
        }
    }


    /**
     * 数据库结果导出
     *
     * @param taskId
     * @param response
     * @throws IOException
     */
    @Override
    public void export(String taskId, HttpServletResponse response) throws IOException {
        // Fetches the task summary and then every item's complete result list for all of the
        // task's devices. Each list is cast to the concrete VO type that item produces, so the
        // sheet builders can read item-specific fields.
        InspectionDetailBean detailBean = getDetailInfo(taskId);
        InspectionItemDetailMultiDeviceVo checkQueryVo = new InspectionItemDetailMultiDeviceVo();
        checkQueryVo.setDeviceIds(detailBean.getDevice().stream().map(InspectionDeviceBean::getId).collect(Collectors.toList()));
        checkQueryVo.setId(taskId);

        PageInfo<InspectionItemBaseVO> parameterCheckListPage = inspectionItemQueryService.parameterCheck(checkQueryVo);
        List<InspectionItemParamVO> checkList = parameterCheckListPage.getList().stream().map(p -> (InspectionItemParamVO) p).collect(Collectors.toList());

        PageInfo<InspectionItemBaseVO> parameterSetListPage = inspectionItemQueryService.parameterSet(checkQueryVo);
        List<InspectionItemParamVO> setList = parameterSetListPage.getList().stream().map(p -> (InspectionItemParamVO) p).collect(Collectors.toList());

        List<InspectionItemBaseVO> battDataBaseVOS = inspectionItemQueryService.batteryAll(checkQueryVo);
        List<InspectionItemBattDataVO> battDataVOS = battDataBaseVOS.stream().map(p -> (InspectionItemBattDataVO) p).collect(Collectors.toList());

        List<InspectionItemBaseVO> battDataDetailVOS = inspectionItemQueryService.batterySingle(checkQueryVo);
        List<InspectionItemBattDataVO> battDataSigleVOS = battDataDetailVOS.stream().map(p -> (InspectionItemBattDataVO) p).collect(Collectors.toList());

        PageInfo<InspectionItemBaseVO> batteryAlarm = inspectionItemQueryService.batteryAlarmAnalyse(checkQueryVo);
        List<InspectionItemAlarmVO> alarmVOS = batteryAlarm.getList().stream().map(p -> (InspectionItemAlarmVO) p).collect(Collectors.toList());

        PageInfo<InspectionItemBaseVO> realtime = inspectionItemQueryService.realtimeExport(checkQueryVo);
        List<InspectionItemRealtimeVO> realtimeVOS = realtime.getList().stream().map(p -> (InspectionItemRealtimeVO) p).collect(Collectors.toList());

        PageInfo<InspectionItemBaseVO> historic = inspectionItemQueryService.historicExport(checkQueryVo);
        List<InspectionItemHistoricVO> historicVOS = historic.getList().stream().map(p -> (InspectionItemHistoricVO) p).collect(Collectors.toList());

        PageInfo<InspectionItemBaseVO> versionUpgradeDetection = inspectionItemQueryService.versionUpgradeDetection(checkQueryVo);
        List<InspectionVersionUpgradeVo> versionUpgradeVos = versionUpgradeDetection.getList().stream().map(p -> (InspectionVersionUpgradeVo) p).collect(Collectors.toList());


        dealData(detailBean, checkList, setList, battDataVOS, battDataSigleVOS, alarmVOS, realtimeVOS, historicVOS, versionUpgradeVos, response, taskId);


    }

    @Override
    public VersionUpgradeStatisticsBean versionUpgradeStatistics(String taskId) {
        // Uses item number 7 with the same progress test as progressJudge. While that item is
        // still running, only the upgrade flag and upgrade task id are returned; a task stopped
        // before finishing it fails; in every other case the full statistics come from the query
        // service.
        InspectionItemDetailMultiDeviceVo multiDeviceVo = new InspectionItemDetailMultiDeviceVo();
        multiDeviceVo.setId(taskId);
        multiDeviceVo.setItemNum(7);
        InspectionTaskBean taskBean = inspectionMapper.selectById(multiDeviceVo.getId());
        if (taskBean != null) {
            if (!StringUtils.contains(taskBean.getProgress(), String.valueOf(multiDeviceVo.getItemNum()))
                    && InspectStatusEnum.INSPECTING.getValue().equals(taskBean.getStatus())) {
                VersionUpgradeStatisticsBean versionUpgradeStatisticsBean = new VersionUpgradeStatisticsBean();
                versionUpgradeStatisticsBean.setIsUpgrade(taskBean.getIsUpgrade());
                versionUpgradeStatisticsBean.setUpgradeTaskId(taskBean.getUpgradeTaskId());
                return versionUpgradeStatisticsBean;
            }
            if (!StringUtils.contains(taskBean.getProgress(), String.valueOf(multiDeviceVo.getItemNum()))
                    && InspectStatusEnum.STOPED.getValue().equals(taskBean.getStatus())) {
                log.error(StatusCode.INSPECT_ERROR.getMessage());
                throw new BusinessException(StatusCode.INSPECT_ERROR.getCode(), StatusCode.INSPECT_ERROR.getMessage());
            }
        }
        return inspectionItemQueryService.versionUpgradeStatistics(multiDeviceVo);
    }

    @Override
    public String selectUpgradeTaskId(String taskId) {
        // The upgrade task id is given only while the task is inspecting; otherwise, or for an
        // unknown task, the result is null.
        InspectionTaskBean inspectionTaskBean = inspectionMapper.selectById(taskId);
        if (inspectionTaskBean != null && InspectStatusEnum.INSPECTING.getValue().equals(inspectionTaskBean.getStatus())) {
            return inspectionTaskBean.getUpgradeTaskId();
        }
        return null;
    }

    /**
     * Creates the destination file if absent, then copies in 1 KB chunks until read returns no
     * more data. The destination's parent directory must already exist, which writeRealData
     * ensures; both streams are closed by try-with-resources.
     */
    public void copyFile(String sourceFile, String destinationFile) throws IOException {
        File file = new File(sourceFile);
        File destFile = new File(destinationFile);
        destFile.createNewFile();
        try (InputStream is = new FileInputStream(file);
             OutputStream os = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * Closes the stream only when it is non-null, so callers can pass a stream that was never
     * opened.
     */
    public void closeInputStream(InputStream inputStream) throws IOException {
        if (null != inputStream) {
            inputStream.close();
        }
    }

    public void closeOutputStream(OutputStream outputStream) throws IOException {
        if (null != outputStream) {
            outputStream.close();
        }
    }

    /**
     * Turns one detail entry into display text. For the bmsVersion row, "0" means normal and
     * anything else abnormal; for masterSlaveStatus, "0" means master node and anything else slave
     * node; every other parameter shows its raw value.
     */
    public String getI18Value(InspectionItemBattDataVO bmsVo, Map.Entry<String, ResultValueBean> p) {
        String value = "";
        if (bmsVo.getParameterId().equals("bmsVersion")) {
            value = "0".equals(p.getValue().getValue()) ? (I18nUtil.getI18n("normal")) : (I18nUtil.getI18n("abnormal"));
        } else if (bmsVo.getParameterId().equals("masterSlaveStatus")) {
            value = "0".equals(p.getValue().getValue()) ? (I18nUtil.getI18n("master.node")) : (I18nUtil.getI18n("slave.node"));
        } else {
            value = p.getValue().getValue();
        }
        return value;
    }

    public void dealData(InspectionDetailBean detailBean, List<InspectionItemParamVO> checkList,
                         List<InspectionItemParamVO> setList,
                         List<InspectionItemBattDataVO> battDataVOS,
                         List<InspectionItemBattDataVO> battDataSigleVOS,
                         List<InspectionItemAlarmVO> alarmVOS,
                         List<InspectionItemRealtimeVO> realtimeVOS,
                         List<InspectionItemHistoricVO> historicVOS, List<InspectionVersionUpgradeVo> versionUpgradeVos, HttpServletResponse response, String taskId) throws IOException {
        // The file name is project, site group and site joined by "-", followed by the report
        // label and today's date. It is then suffixed "-(Abnormal)" if any device status of the
        // task is not true, else "-(Succeed)". The base name without the suffix also names the
        // working folder, so the zip unpacks to that folder.
        String baseName = detailBean.getMarketProject() + "-" + detailBean.getSiteGroupName() + "-" + detailBean.getSiteNameNum() +
                (I18nUtil.getI18n("inspect.report")) + DateTimeUtils.getCurrentDate();
        String fileName = "";
        if (hasAnyAbnormal(taskId)) {
            fileName = baseName.concat("-(Abnormal)");
        } else {
            fileName = baseName.concat("-(Succeed)");
        }
        List<InspectionDeviceBean> devices = detailBean.getDevice();
        // Devices are sorted by name once, so every sheet's per-device columns and rows share the
        // same order.
        devices = devices.stream().sorted(Comparator.comparing(InspectionDeviceBean::getName)).collect(Collectors.toList());

        // Each export works under its own random folder, relative to the process's working
        // directory, so concurrent exports do not share files; the finally block deletes the whole
        // folder even when the export fails.
        String workRoot = UUID.randomUUID().toString();
        String workDir = workRoot + File.separator + baseName;
        File targetFile = new File(workDir + File.separator + fileName + ".xlsx");
        FileUtils.createParentDirectories(targetFile);
        log.info("file1 name ==========={}", targetFile.getName());
        targetFile.createNewFile();
        // 写法1 指定文件名 写入到文件中
        try (ExcelWriter excelWriter = EasyExcel.write(targetFile).registerWriteHandler(new SimpleColumnWidthStyleStrategy(25)).build()) {
            // 根据表数据，先将表头写入到第一页，然后在每一页的表数据往后边写，每页以对应的名字命名。
            excelWriter.write(baseInfoData(detailBean),
                    EasyExcel.writerSheet(0).sheetName(I18nUtil.getI18n("inspect.base.info")).head(baseInfoDataHead()).build()
            );

            // Sheet order follows call order: base info, version upgrade, parameter check and set,
            // battery data, battery alarm, the realtime sheets; each one after the base info
            // appears only when it has data.
            writeVersionUpgradeVos(excelWriter, versionUpgradeVos, taskId);
            // 参数核查、参数设置、电池数据分析
            writeCheck(excelWriter, checkList, setList, battDataVOS, battDataSigleVOS, devices);

            // 电池告警分析、实时数据、历史数据文件
            writeRealData(excelWriter, alarmVOS, realtimeVOS, historicVOS, devices, workDir);

            // 关闭流
            excelWriter.finish();

            // The zip covers the whole working folder, so the History subfolder written by
            // writeRealData is included with the xlsx.
            String zipPath = workDir + File.separator;
            log.info("zipPath =========={}", zipPath);

            // The file name in Content-Disposition is URL-encoded in UTF-8 with ".zip" appended.
            OutputStream output = response.getOutputStream();
            response.reset();
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8") + ".zip");
            response.setContentType("application/octet-stream;charset=UTF-8");
            ZipUtils.toZip(zipPath, output);
            output.close();

        } catch (Exception e) {
            log.error("export error", e);
            throw new IOException(e);
        } finally {
            FileUtils.deleteDirectory(new File(workRoot));
        }

    }

    /**
     * A device status whose result is false or null counts as abnormal. A task with no status rows
     * is not abnormal, so its report is named Succeed.
     */
    private boolean hasAnyAbnormal(String taskId) {
        InspectionDeviceStatusBO query = new InspectionDeviceStatusBO();
        query.setTaskId(taskId);
        List<InspectionDeviceStatusBO> list = inspectionMapper.selectDeviceStatusList(query);
        for (InspectionDeviceStatusBO item : list) {
            if (BooleanUtils.isNotTrue(item.getResult())) {
                return true;
            }
        }
        return false;
    }

    /**
     * In EasyExcel's head model each inner list is one column and its entries are the header rows
     * from top to bottom; equal neighbouring texts share a merged header cell. Each sheet is
     * written only when its main list is non-empty. The battery sheet holds two tables, the group
     * summary and then the per-device cell detail.
     */
    public void writeCheck(ExcelWriter excelWriter, List<InspectionItemParamVO> checkList, List<InspectionItemParamVO> setList,
                           List<InspectionItemBattDataVO> battDataVOS, List<InspectionItemBattDataVO> battDataSigleVOS,
                           List<InspectionDeviceBean> devices) {

        if (CollectionUtils.isNotEmpty(checkList)) {
            WriteSheet sheet1 = EasyExcel.writerSheet()
                    .sheetName(I18nUtil.getI18n("parameter.check"))
                    .head(parameterHead(devices, 0))
                    .build();
            excelWriter.write(parameterCheckData(devices, checkList, 0), sheet1);
        }

        if (CollectionUtils.isNotEmpty(setList)) {
            WriteSheet sheet2 = EasyExcel.writerSheet()
                    .sheetName(I18nUtil.getI18n("params.settings"))
                    .head(parameterHead(devices, 1))
                    .build();
            excelWriter.write(parameterCheckData(devices, setList, 1), sheet2);
        }

        if (CollectionUtils.isNotEmpty(battDataVOS)) {
            WriteSheet sheet3 = EasyExcel.writerSheet()
                    .sheetName(I18nUtil.getI18n("batter.data.analysis"))
                    .build();

            // Two tables with their own headers are written one after the other on the same sheet;
            // getBatter ends with blank rows so the second table starts below a gap.
            WriteTable tableOne = EasyExcel.writerTable(0).needHead(Boolean.TRUE)
                    .build();
            tableOne.setHead(getBatterHead(devices));

            WriteTable tableTwo = EasyExcel.writerTable(1).needHead(Boolean.TRUE)
                    .build();
            tableTwo.setHead(getBatterDateDetailHead(devices));
            excelWriter.write(getBatter(battDataVOS), sheet3, tableOne);
            excelWriter.write(getBatterDateDetail(battDataSigleVOS, devices), sheet3, tableTwo);
        }
    }


    /**
     * The five realtime sheets appear only when the realtime item has results, but their content
     * is read again live per device and point group rather than taken from realtimeVOS. The
     * directory parameter receives the export's working folder, under which History files are
     * placed.
     */
    public void writeRealData(ExcelWriter excelWriter, List<InspectionItemAlarmVO> alarmVOS, List<InspectionItemRealtimeVO> realtimeVOS,
                              List<InspectionItemHistoricVO> historicVOS, List<InspectionDeviceBean> devices, String taskDetailFileName) throws IOException {
        String sheetName5 = I18nUtil.getI18n("excel.operation.export.module.realtime.data") + "_" + (I18nUtil.getI18n("production.info"));
        String sheetName6 = I18nUtil.getI18n("excel.operation.export.module.realtime.data") + "_" + (I18nUtil.getI18n("alarm.info"));
        String sheetName7 = I18nUtil.getI18n("excel.operation.export.module.realtime.data") + "_" + (I18nUtil.getI18n("param.value"));
        String sheetName8 = I18nUtil.getI18n("excel.operation.export.module.realtime.data") + "_" + (I18nUtil.getI18n("excel.operation.export.module.realtime.data"));
        String sheetName9 = I18nUtil.getI18n("excel.operation.export.module.realtime.data") + "_" + (I18nUtil.getI18n("excel.operation.export.module.alarm.attr"));

        // batter alarm analysis
        if (CollectionUtils.isNotEmpty(alarmVOS)) {
            WriteSheet sheet4 = EasyExcel.writerSheet()
                    .sheetName(I18nUtil.getI18n("batter.alarm.analysis"))
                    .head(getBatterAlarmHead(devices))
                    .build();
            excelWriter.write(getBatterAlarm(alarmVOS, devices), sheet4);
        }
        //realtime data
        if (CollectionUtils.isNotEmpty(realtimeVOS)) {
            WriteSheet sheet5 = EasyExcel.writerSheet()
                    .head(getRealDataHead(devices))
                    .sheetName(sheetName5).build();

            excelWriter.write(getRealDataList(devices, MeasurePointGroupGetEnums.INFO.getCode()), sheet5);

            WriteSheet sheet6 = EasyExcel.writerSheet()
                    .head(getRealDataHead(devices))
                    .sheetName(sheetName6).build();
            excelWriter.write(getRealDataList(devices, MeasurePointGroupGetEnums.ALARM.getCode()), sheet6);

            WriteSheet sheet7 = EasyExcel.writerSheet()
                    .head(getRealDataHead(devices))
                    .sheetName(sheetName7).build();
            excelWriter.write(getRealDataList(devices, MeasurePointGroupGetEnums.PARAM.getCode()), sheet7);

            WriteSheet sheet8 = EasyExcel.writerSheet()
                    .head(getRealDataHead(devices))
                    .sheetName(sheetName8).build();
            excelWriter.write(getRealDataList(devices, MeasurePointGroupGetEnums.DATA.getCode()), sheet8);

            WriteSheet sheet9 = EasyExcel.writerSheet()
                    .head(getAlarmAttributeHead(devices))
                    .sheetName(sheetName9).build();
            excelWriter.write(getAlarmAttributeList(devices), sheet9);
        }
        // Device ids map to display names for the History folder names; Collectors.toMap throws if
        // the same device id appears twice.
        Map<String, String> map = devices.stream().collect(Collectors.toMap(InspectionDeviceBean::getId, InspectionDeviceBean::getName));
        if (CollectionUtils.isNotEmpty(historicVOS)) {
            for (InspectionItemHistoricVO historicVO : historicVOS) {
                // Each history file is copied from the fixed relative folder
                // inspection/export/history by file id into History/<device name>/<xls name> in
                // the working folder, and the folder is created first if missing.
                String path = taskDetailFileName + File.separator + "History" + File.separator + map.get(historicVO.getDeviceId());
                File file3 = new File(path);
                if (!file3.exists()) {
                    file3.mkdirs();
                }
                copyFile("inspection/export/history" + File.separator + historicVO.getFileId(), path + File.separator + historicVO.getXlsName());
            }
        }

    }

    /**
     * The upgrade flag is read from the task, because it decides whether both the header and each
     * row carry the two upgrade-status columns; header and data must use the same flag to stay
     * aligned.
     */
    public void writeVersionUpgradeVos(ExcelWriter excelWriter, List<InspectionVersionUpgradeVo> versionUpgradeVos, String taskId) {
        if (CollectionUtils.isNotEmpty(versionUpgradeVos)) {
            InspectionTaskBean taskBean = inspectionMapper.selectById(taskId);
            Boolean isUpgrade = taskBean.getIsUpgrade();
            WriteSheet sheet = EasyExcel.writerSheet()
                    .head(getVersionUpgradeHead(isUpgrade))
                    .sheetName(I18nUtil.getI18n("version.upgrade")).build();
            excelWriter.write(getVersionUpgradeData(versionUpgradeVos, isUpgrade), sheet);

        }


    }


    //==================excel导出设置 (sheet1) base_info=======================
    public List<List<String>> baseInfoDataHead() {

        List<List<String>> list = new ArrayList<>();
        list.add(Arrays.asList(I18nUtil.getI18n("market.project")));
        list.add(Arrays.asList(I18nUtil.getI18n("site.group.name")));
        list.add(Arrays.asList(I18nUtil.getI18n("site.name.num")));
        list.add(Arrays.asList(I18nUtil.getI18n("site.type")));
        list.add(Arrays.asList(I18nUtil.getI18n("inspection.person")));
        list.add(Arrays.asList(I18nUtil.getI18n("email")));
        list.add(Arrays.asList(I18nUtil.getI18n("phone.num")));
        list.add(Arrays.asList(I18nUtil.getI18n("bms.version")));
        list.add(Arrays.asList(I18nUtil.getI18n("standard.name")));
        list.add(Arrays.asList(I18nUtil.getI18n("start.time")));
        list.add(Arrays.asList(I18nUtil.getI18n("end.time")));

        return list;
    }


    /**
     * Builds the single data row in the same column order as baseInfoDataHead. Site type codes
     * become localized labels written as JSON array text, e.g. codes grid and pv give a two-label
     * array; unknown codes are skipped and an empty list leaves the cell null.
     */
    public List<List<String>> baseInfoData(InspectionDetailBean detailBean) {
        List<List<String>> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        list1.add(detailBean.getMarketProject());
        list1.add(detailBean.getSiteGroupName());
        list1.add(detailBean.getSiteNameNum());
        List<String> siteType = detailBean.getSiteType();
        if (CollectionUtils.isNotEmpty(siteType)) {
            List<String> values = new ArrayList<>();
            for (String type : siteType) {
                String value = site_Type.get(type);

                if (StringUtils.isNotBlank(value))
                    values.add(I18nUtil.getI18nFromString(value));
            }
            list1.add(JSON.toJSONString(values));
        } else {
            list1.add(null);
        }
        list1.add(detailBean.getInspectionPerson());
        list1.add(detailBean.getEmail());
        list1.add(detailBean.getPhoneNum());
        list1.add(detailBean.getBmsVersion());
        list1.add(detailBean.getInspectStandardName());
        list1.add(detailBean.getBeginTime());
        list1.add(detailBean.getEndTime());
        list.add(list1);
        return list;
    }

    //==================excel导出设置 (sheet2.1) check=======================
    public List<List<String>> parameterHead(List<InspectionDeviceBean> devices, int type) {
        // excel动态头
        List<List<String>> list = new ArrayList<>();
        List<String> head0 = new ArrayList<>();
        List<String> head1 = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            head0.add(I18nUtil.getI18n("parameter.name"));
            head1.add(I18nUtil.getI18n("standard.value"));
        }

        list.add(head0);
        list.add(head1);
        for (InspectionDeviceBean device : devices) {
            List<String> head2 = new ArrayList<>();
            head2.add(device.getName());
            head2.add(I18nUtil.getI18n(type == 0 ? "realtime.value" : "before.value"));
            List<String> head3 = new ArrayList<>();
            head3.add(device.getName());
            head3.add(I18nUtil.getI18n(type == 0 ? "inspect.result" : "setting.result"));

            list.add(head2);
            list.add(head3);
        }

        return list;
    }

    /**
     * One row per parameter name, in first-seen order thanks to the LinkedHashMap; the standard
     * value comes from that name's first entry. For each device the first matching entry supplies
     * the value and result, the result being "true" or "false". A device with no entry gets two
     * nulls, so later devices stay under their own headers.
     */
    public List<List<String>> parameterCheckData(List<InspectionDeviceBean> devices, List<InspectionItemParamVO> paramVOS, int type) {
        List<List<String>> list = new ArrayList<>();
        Map<String, List<InspectionItemParamVO>> map = paramVOS.stream().collect(Collectors.groupingBy(InspectionItemParamVO::getParameterName, LinkedHashMap::new, Collectors.toList()));
        for (String key : map.keySet()) {
            List<String> values = new ArrayList<>();
            List<InspectionItemParamVO> inspectionItemParamVOS = map.get(key);
            InspectionItemParamVO vo = inspectionItemParamVOS.get(0);
            values.add(vo.getParameterName());
            values.add(vo.getStandardValue());
            for (InspectionDeviceBean device : devices) {
                List<InspectionItemParamVO> collect = inspectionItemParamVOS.stream().filter(p -> p.getDeviceId().equals(device.getId())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(collect)) {
                    InspectionItemParamVO paramVO = collect.get(0);
                    values.add(type == 0 ? paramVO.getRealtimeValue() : paramVO.getBeforeValue());
                    values.add(paramVO.getResult().toString());
                } else {
                    for (int i = 0; i < 2; i++) {
                        values.add(null);
                    }
                }
            }
            list.add(values);
        }
        return list;
    }


    //==================excel导出设置 (sheet2.2-1) battery analysis=======================
    public List<List<String>> getBatterHead(List<InspectionDeviceBean> devices) {
        List<List<String>> list = new ArrayList<>();
        list.add(Arrays.asList(I18nUtil.getI18n("name")));
        list.add(Arrays.asList(I18nUtil.getI18n("inspect.result")));
        list.add(Arrays.asList(I18nUtil.getI18n("deal.suggestion")));
        list.add(Arrays.asList(I18nUtil.getI18n("inspection.items")));
        for (InspectionDeviceBean device : devices) {
            list.add(Arrays.asList(device.getName()));
        }
        return list;
    }

    /**
     * Rows are keyed by parameter id; when several entries share an id the last one is kept. The
     * bmsVersion row decides the value columns: its detail keys, sorted as strings, become the
     * column order that getRowData follows for the cycle count, external voltage and master/slave
     * rows. Without a bmsVersion row there are no keys, and those rows carry only their four fixed
     * cells.
     */
    public List<List<String>> getBatter(List<InspectionItemBattDataVO> battDataHeadVOS) {
        List<List<String>> list = new ArrayList<>();
        Map<String, InspectionItemBattDataVO> headMap =
                battDataHeadVOS.stream().collect(Collectors.toMap(InspectionItemBattDataVO::getParameterId, Function.identity(),
                        (oldVal, currVal) -> currVal));

        InspectionItemBattDataVO bmsVo = headMap.get("bmsVersion");
        List<String> list2 = new ArrayList<>();
        list2.add(I18nUtil.getI18n("battery.number"));
        List<String> keys = new ArrayList<>();
        if (null != bmsVo) {

            // The result cell joins normal or abnormal with the detected count (realtime value)
            // and the actual count (standard value); the suggestion is shown only when the result
            // is abnormal.
            String res = (bmsVo.getResult()) ? (I18nUtil.getI18n("normal")) : (I18nUtil.getI18n("abnormal"));
            String realNum = I18nUtil.getI18n("detection.num");
            String actualNum = I18nUtil.getI18n("actual.num");
            list2.add(res + " " + realNum + ":" + bmsVo.getRealtimeValue() + " " + actualNum + ":" + bmsVo.getStandardValue());
            list2.add(bmsVo.getResult() ? null : bmsVo.getSuggestion());
            list2.add(bmsVo.getParameterDetail());
            Map<String, ResultValueBean> detail = bmsVo.getDetail();
            if (detail != null) {
                keys = new ArrayList<>(detail.keySet());
                Collections.sort(keys);

                log.info("detail={}", JSON.toJSONString(detail));
                for (String key : keys) {
                    log.info("key={}", key);
                    updateList2(list2, detail, key);
                }
            }

        }
        InspectionItemBattDataVO cycleVo = headMap.get("cycleNum");
        List<String> list3 = getRowData(cycleVo, keys, 0);
        InspectionItemBattDataVO voltVo = headMap.get("externalVolt");
        List<String> list4 = getRowData(voltVo, keys, 0);
        InspectionItemBattDataVO masterVo = headMap.get("masterSlaveStatus");
        List<String> list5 = getRowData(masterVo, keys, 2);

        list.add(list2);
        list.add(list3);
        list.add(list4);
        list.add(list5);
        // Ten empty rows follow the summary so the detail table written next on the same sheet
        // starts below a gap.
        for (int i = 0; i < 10; i++) {
            list.add(new ArrayList<>());
        }
        return list;
    }

    /**
     * Writes normal or abnormal for one detail key, or null when the key is absent, so each key
     * keeps its column.
     */
    public void updateList2(List<String> list2, Map<String, ResultValueBean> detail, String key) {
        ResultValueBean resultValueBean = detail.get(key);
        if (resultValueBean != null) {
            list2.add(resultValueBean.getResult() ? I18nUtil.getI18n("normal") : I18nUtil.getI18n("abnormal"));
        } else {
            list2.add(null);
        }

    }


    /**
     * Writes name, result, suggestion (only when abnormal) and detail, then one value per key in
     * the given order. Keys absent from this row's detail are skipped, not left blank. A null row
     * gives an empty list, written as a blank row.
     */
    public List<String> getRowData(InspectionItemBattDataVO dataVO, List<String> keys, int type) {
        List<String> list = new ArrayList<>();
        if (dataVO != null) {
            list.add(dataVO.getParameterName());
            list.add((dataVO.getResult()) ? (I18nUtil.getI18n("normal")) : (I18nUtil.getI18n("abnormal")));
            if (dataVO.getResult()) {
                list.add(null);
            } else {
                list.add(dataVO.getSuggestion());
            }
            list.add(dataVO.getParameterDetail());
            Map<String, ResultValueBean> detail = dataVO.getDetail();
            for (String key : keys) {
                ResultValueBean resultValueBean = detail.get(key);
                if (resultValueBean != null) {
                    list.add(getValue(resultValueBean, type));
                }
            }
        }
        return list;
    }

    /**
     * Type 0 gives the raw value, type 1 gives normal or abnormal from the result, and any other
     * type gives master node for "0" and slave node for anything else.
     */
    public String getValue(ResultValueBean resultValueBean, int type) {
        if (type == 0) {
            return resultValueBean.getValue();
        } else if (type == 1) {
            return (resultValueBean.getResult()) ? (I18nUtil.getI18n("normal")) : (I18nUtil.getI18n("abnormal"));
        } else {
            if ("0".equals(resultValueBean.getValue())) {
                return (I18nUtil.getI18n("master.node"));
            } else {
                return (I18nUtil.getI18n("slave.node"));
            }
        }
    }


    /**
     * A name column spanning both header rows, three columns per device (result, items, item
     * values) and a final suggestion column spanning both rows.
     */
    public List<List<String>> getBatterDateDetailHead(List<InspectionDeviceBean> device) {
        List<List<String>> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        list1.add(I18nUtil.getI18n("name"));
        list1.add(I18nUtil.getI18n("name"));
        list.add(list1);

        for (InspectionDeviceBean deviceBean : device) {
            List<String> list2 = new ArrayList<>();
            List<String> list3 = new ArrayList<>();
            List<String> list4 = new ArrayList<>();

            list2.add(deviceBean.getName());
            list3.add(deviceBean.getName());
            list4.add(deviceBean.getName());

            list2.add(I18nUtil.getI18n("inspect.result"));
            list3.add(I18nUtil.getI18n("inspection.items"));
            list4.add(I18nUtil.getI18n("inspection.items.value"));

            list.add(list2);
            list.add(list3);
            list.add(list4);
        }
        List<String> list5 = new ArrayList<>();
        list5.add(I18nUtil.getI18n("deal.suggestion"));
        list5.add(I18nUtil.getI18n("deal.suggestion"));
        list.add(list5);

        return list;
    }

    /**
     * Cell rows are grouped by device id. Parameter names and suggestions come from the
     * lexicographically smallest id's rows, and both a cellVolt and a battSoc row must exist there
     * or the table is empty. It then builds two rows, cell voltage and SOC, adding three cells per
     * device in sorted device order; a device lacking the row adds none.
     */
    public List<List<String>> getBatterDateDetail(List<InspectionItemBattDataVO> battDataDetailVOS, List<InspectionDeviceBean> device) {
        List<List<String>> list = new ArrayList<>();

        Map<String, List<InspectionItemBattDataVO>> batterMap = battDataDetailVOS
                .stream().collect(Collectors.groupingBy(InspectionItemBaseVO::getDeviceId));
        List<String> list3 = new ArrayList<>();
        List<String> list4 = new ArrayList<>();
        List<String> ids = new ArrayList<>(batterMap.keySet());
        Collections.sort(ids);
        if (ids.isEmpty()) {
            return list;
        }
        List<InspectionItemBattDataVO> inspectionItemBattDataVOS = batterMap.get(ids.get(0));
        InspectionItemBattDataVO dataVO = inspectionItemBattDataVOS.stream()
                .filter(p -> "cellVolt".equals(p.getParameterId())).findFirst().orElse(null);
        InspectionItemBattDataVO dataVO1 = inspectionItemBattDataVOS.stream()
                .filter(p -> "battSoc".equals(p.getParameterId())).findFirst().orElse(null);

        if (dataVO != null && dataVO1 != null) {
            list3.add(dataVO.getParameterName());
            list4.add(dataVO1.getParameterName());
            // Become true once any device's voltage or SOC result is abnormal, and decide whether
            // that row's last cell carries the suggestion.
            boolean b1 = false, b2 = false;
            for (InspectionDeviceBean bean : device) {
                List<InspectionItemBattDataVO> deviceDetail = batterMap.getOrDefault(bean.getId(), Collections.emptyList());
                InspectionItemBattDataVO voltVo = deviceDetail.stream()
                        .filter(p -> "cellVolt".equals(p.getParameterId())).findFirst().orElse(null);
                if (voltVo != null) {
                    if (!voltVo.getResult()) {
                        b1 = true;
                    }
                    updateList(voltVo, list3);
                }
                InspectionItemBattDataVO socVo = deviceDetail.stream()
                        .filter(p -> "battSoc".equals(p.getParameterId())).findFirst().orElse(null);
                if (socVo != null) {
                    if (!socVo.getResult()) {
                        b2 = true;
                    }
                    updateList(socVo, list4);
                }
            }
            updateData(list, list3, list4, b1, b2, dataVO, dataVO1);
        }

        return list;
    }

    /**
     * Appends the suggestion cells and adds the voltage row before the SOC row.
     */
    private void updateData(List<List<String>> list, List<String> list3, List<String> list4, boolean b1, boolean b2, InspectionItemBattDataVO dataVO, InspectionItemBattDataVO dataVO1) {
        list3.add(b1 ? dataVO.getSuggestion() : null);
        list4.add(b2 ? dataVO1.getSuggestion() : null);
        list.add(list3);
        list.add(list4);
    }

    /**
     * Appends three cells: normal or abnormal, the parameter detail, and the detail map flattened
     * as "key:value" pairs joined by ";". For example entries 1 to 3.30 and 2 to 3.31 give
     * "1:3.30;2:3.31"; an empty map gives an empty string.
     */
    private void updateList(InspectionItemBattDataVO voltVo, List<String> list) {
        list.add((voltVo.getResult()) ? (I18nUtil.getI18n("normal")) : (I18nUtil.getI18n("abnormal")));
        list.add(voltVo.getParameterDetail());
        Map<String, ResultValueBean> detailMap = voltVo.getDetail();
        String detailInfo = detailMap.isEmpty() ? "" : detailMap.entrySet()
                .stream().map(p -> {
                    String key = p.getKey();
                    String value = getI18Value(voltVo, p);
                    return key + ":" + value;
                })
                .collect(Collectors.joining(";"));
        list.add(detailInfo);
    }


    //==================excel导出设置 (sheet2.2-2) batter alarm analysis=======================
    public List<List<String>> getBatterAlarmHead(List<InspectionDeviceBean> devices) {

        List<List<String>> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            list1.add(I18nUtil.getI18n("alarm.name"));
        }
        list.add(list1);
        for (InspectionDeviceBean device : devices) {
            List<String> list2 = new ArrayList<>();
            List<String> list3 = new ArrayList<>();
            list2.add(device.getName());
            list3.add(device.getName());
            list2.add(I18nUtil.getI18n("alarmornot"));
            list3.add(I18nUtil.getI18n("error.single"));
            list.add(list2);
            list.add(list3);
        }
        List<String> list4 = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            list4.add(I18nUtil.getI18n("deal.suggestion"));
        }
        list.add(list4);
        return list;
    }

    /**
     * One row per distinct alarm name. For duplicate names the first entry is kept and supplies
     * the suggestion. The names come from a HashMap, so row order does not follow the input order.
     */
    public List<List<String>> getBatterAlarm(List<InspectionItemAlarmVO> alarmVOS, List<InspectionDeviceBean> devices) {
        List<List<String>> list = new ArrayList<>();
        Map<String, InspectionItemAlarmVO> map = alarmVOS.stream().collect(Collectors.toMap(InspectionItemAlarmVO::getAlarmName, Function.identity(),
                (oldVal, currVal) -> oldVal));
        if (map != null) {
            for (String alarmName : map.keySet()) {
                getData(alarmName, alarmVOS, devices, map, list);
            }
        }
        return list;
    }

    /**
     * For each device, any entry for this alarm gives the localized "Alarm" text and the first
     * entry's cell indices joined by ";", for example cells 3 and 7 give "3;7"; no cells leaves
     * that cell null. A device with no entry gets two nulls, so the suggestion stays in the last
     * column.
     */
    public void getData(String alarmName, List<InspectionItemAlarmVO> alarmVOS, List<InspectionDeviceBean> devices,
                        Map<String, InspectionItemAlarmVO> map,
                        List<List<String>> list) {
        List<String> list3 = new ArrayList<>();
        list3.add(alarmName);
        List<InspectionItemAlarmVO> voList = alarmVOS.stream().filter(p -> alarmName.equals(p.getAlarmName())).collect(Collectors.toList());
        for (InspectionDeviceBean device : devices) {
            List<InspectionItemAlarmVO> vos = voList.stream().filter(p -> p.getDeviceId().equals(device.getId())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(vos)) {
                list3.add(I18nUtils.getMapFieldByLanguage("{\"zh-CN\":\"告警\",\"en-US\":\"Alarm\"}"));
                List<InspectBattCellIndexBean> cells = vos.get(0).getCells();
                if (CollectionUtils.isNotEmpty(cells)) {
                    list3.add(cells.stream().map(p -> p.getPointIndex().toString()).collect(Collectors.joining(";")));
                } else {
                    list3.add(null);
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    list3.add(null);
                }
            }
        }
        list3.add(map.get(alarmName).getSuggestion());
        list.add(list3);
    }


    // ================sheet3 realtime data========================
    // realtime
    public List<List<String>> getRealDataList(List<InspectionDeviceBean> devices, String groupGet) {
        List<List<String>> list = new ArrayList<>();
        Map<String, List<DataExcelBean>> map = getInfo(devices, groupGet);
        List<DataExcelBean> dataExcelBeans = map.get(devices.get(0).getName());
        if (CollectionUtils.isNotEmpty(dataExcelBeans)) {
            for (DataExcelBean dataExcelBean : dataExcelBeans) {
                List<String> list1 = new ArrayList<>();
                list1.add(dataExcelBean.getName());
                for (InspectionDeviceBean deviceBean : devices) {
                    List<DataExcelBean> beans = map.get(deviceBean.getName());
                    for (DataExcelBean bean : beans) {
                        if (bean.getName().equals(dataExcelBean.getName())) {
                            list1.add(bean.getVal());
                            list1.add(bean.getCurTime());
                        }
                    }
                }
                list.add(list1);
            }
        }
        return list;
    }

    /**
     * A name column spanning two header rows, then a level column and a dry contact column under
     * each device name.
     */
    public List<List<String>> getAlarmAttributeHead(List<InspectionDeviceBean> devices) {
        List<List<String>> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            list1.add(I18nUtil.getI18n("name"));
        }
        list.add(list1);
        for (InspectionDeviceBean deviceBean : devices) {
            List<String> list2 = new ArrayList<>();
            list2.add(deviceBean.getName());
            list2.add(I18nUtils.getMapFieldByLanguage("{\"zh-CN\":\"等级\",\"en-US\":\"Level\"}"));
            List<String> list3 = new ArrayList<>();
            list3.add(deviceBean.getName());
            list3.add(I18nUtils.getMapFieldByLanguage("{\"zh-CN\":\"干接点\",\"en-US\":\"Dry contact\"}"));

            list.add(list2);
            list.add(list3);
        }
        return list;
    }

    /**
     * Rows follow the first device's alarm attributes. For each device, only the first attribute
     * with the same name supplies level and dry contact; a device with no list or no match adds no
     * cells.
     */
    public List<List<String>> getAlarmAttributeList(List<InspectionDeviceBean> devices) {
        List<List<String>> list = new ArrayList<>();
        Map<String, List<AlarmAttributeExcelBean>> map = getAlarmAttributeData(devices);
        log.info("map size {}", map.size());
        List<AlarmAttributeExcelBean> beans = map.get(devices.get(0).getName());
        if (CollectionUtils.isNotEmpty(beans)) {
            for (AlarmAttributeExcelBean bean : beans) {
                log.info("AlarmAttributeExcelBean = {}", bean);
                List<String> list1 = new ArrayList<>();
                list1.add(bean.getName());
                for (InspectionDeviceBean device : devices) {
                    List<AlarmAttributeExcelBean> beanList = map.get(device.getName());
                    if (CollectionUtils.isNotEmpty(beanList)) {
                        for (AlarmAttributeExcelBean attributeExcelBean : beanList) {
                            if (bean.getName().equals(attributeExcelBean.getName())) {
                                list1.add(attributeExcelBean.getLevel());
                                list1.add(attributeExcelBean.getDryContact());
                                break;
                            }
                        }
                    }
                }
                list.add(list1);
            }
        }
        return list;
    }

    /**
     * One search bean is reused, with its device id reset on each pass; results are keyed by
     * device name, so two devices with the same name keep only the later list.
     */
    public Map<String, List<AlarmAttributeExcelBean>> getAlarmAttributeData(List<InspectionDeviceBean> devices) {
        Map<String, List<AlarmAttributeExcelBean>> map = new HashMap<>();
        RealtimeDataSearchBean searchBean = new RealtimeDataSearchBean();

        for (InspectionDeviceBean device : devices) {
            searchBean.setDeviceId(device.getId());
            List<AlarmAttributeExcelBean> attributeList = getAlarmAttribute(searchBean);
            map.put(device.getName(), attributeList);
        }


        return map;
    }

    /**
     * A name column spanning two header rows, then a value column and a current-time column under
     * each device name.
     */
    public List<List<String>> getRealDataHead(List<InspectionDeviceBean> devices) {
        List<List<String>> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            list1.add(I18nUtil.getI18n("name"));
        }

        list.add(list1);
        for (InspectionDeviceBean deviceBean : devices) {
            List<String> list2 = new ArrayList<>();
            list2.add(deviceBean.getName());
            list2.add(I18nUtils.getMapFieldByLanguage("{\"zh-CN\":\"值\",\"en-US\":\"value\"}"));
            List<String> list3 = new ArrayList<>();
            list3.add(deviceBean.getName());
            list3.add(I18nUtils.getMapFieldByLanguage("{\"zh-CN\":\"当前时间\",\"en-US\":\"current time\"}"));
            list.add(list2);
            list.add(list3);
        }
        return list;
    }

    /**
     * Group code is set once and device id reset per device, so every device is queried for the
     * same point group; results are keyed by device name.
     */
    public Map<String, List<DataExcelBean>> getInfo(List<InspectionDeviceBean> devices, String groupGet) {
        Map<String, List<DataExcelBean>> map = new HashMap<>();
        RealtimeDataSearchBean searchBean = new RealtimeDataSearchBean();
        searchBean.setGroupGet(groupGet);
        for (InspectionDeviceBean device : devices) {
            searchBean.setDeviceId(device.getId());
            List<DataExcelBean> dataExcelBeans = selectRealData(searchBean);
            map.put(device.getName(), dataExcelBeans);
        }
        return map;
    }

    /**
     * Sorts by the name column ascending, "name" being unchanged by the camel-to-underscore
     * conversion. The language is set twice and the second value, the current locale's tag, is
     * what the query uses.
     */
    private List<DataExcelBean> selectRealData(RealtimeDataSearchBean searchBean) {
        String language = I18nUtils.getRequestLanguage();
        searchBean.setLanguage(language);
        searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, "name"));
        searchBean.setOrderVal(OrderEnum.ASC.getCode());
        searchBean.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);
        // The alarm group keeps only points whose value is not "0".
        if (MeasurePointGroupGetEnums.ALARM.getCode().equals(searchBean.getGroupGet())) {
            // 是告警测点组需要把值为0的过滤掉
            list = list.stream().filter(s -> !"0".equals(s.getVal())).collect(Collectors.toList());
        }
        for (DataExcelBean item : list) {
            MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());

            // The raw value is first mapped through the point's enum definitions and then
            // desensitized, so desensitization sees the display value.
            item.setVal(realTimeDataService.findInEnumVal(item.getVal(), mp.getValDefines()));

            item.setVal(realTimeDataService.desensitizationVal(item.getVal(), mp.getDesensitization()));

            // Multi-index points get "_" and their index appended, e.g. a point named Cell Volt at
            // index 3 becomes "Cell Volt_3", which keeps the names distinct for getRealDataList's
            // matching.
            if (mp.getIsMulti()) {
                item.setName(item.getName() + "_" + item.getPointIndex());
            }
        }
        return list;
    }

    //===========================告警属性==========================
    private List<AlarmAttributeExcelBean> getAlarmAttribute(RealtimeDataSearchBean searchBean) {
        // Same search setup as selectRealData. The request language read first is kept and used to
        // localize level and dry contact, while the search itself uses the current locale's tag.
        String language = I18nUtils.getRequestLanguage();
        searchBean.setLanguage(language);
        searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, "name"));
        searchBean.setOrderVal(OrderEnum.ASC.getCode());
        searchBean.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        List<AlarmAttributeExcelBean> list = alarmAttributeService.selectExportAttrData(searchBean);
        // Numbers the attributes 1, 2, 3 in returned order, and replaces the level and dry contact
        // codes with their localized enum labels.
        int i = 0;
        for (AlarmAttributeExcelBean item : list) {
            i = i + 1;
            item.setIndex(String.valueOf(i));
            // excel导出语言国际化
            item.setLevel(I18nUtils.getMapFieldByLanguage(AlarmLevelEnum.getValueByIndex(item.getLevel()), language));
            item.setDryContact(I18nUtils.getMapFieldByLanguage(DryContactEnum.getValueByIndex(item.getDryContact()), language));
        }
        return list;
    }
    ///===========================版本升级Excel导出==========================

    /**
     * 标题（动态表头）
     *
     * @param isUpgrade
     * @return
     */
    public List<List<String>> getVersionUpgradeHead(Boolean isUpgrade) {
        // Four columns: device name, combined BMS and BDU version, and the version status of each;
        // an upgrading task adds an upgrade-status column for each. The flag must be non-null,
        // since it is unboxed.
        List<List<String>> list = new ArrayList<>();
        list.add(Arrays.asList(I18nUtil.getI18n("device.name")));
        list.add(Arrays.asList(I18nUtil.getI18n("version.num") + "(" + UpgradePacketType.BMS.getValue() + "+" + UpgradePacketType.BDU.getValue() + ")"));
        list.add(Arrays.asList(UpgradePacketType.BMS.getValue() + " " + I18nUtil.getI18n("version.status")));
        list.add(Arrays.asList(UpgradePacketType.BDU.getValue() + " " + I18nUtil.getI18n("version.status")));
        if (isUpgrade) {
            list.add(Arrays.asList(UpgradePacketType.BMS.getValue() + " " + I18nUtil.getI18n("upgrade.status")));
            list.add(Arrays.asList(UpgradePacketType.BDU.getValue() + " " + I18nUtil.getI18n("upgrade.status")));
        }
        return list;
    }

    /**
     * Status maps are keyed by the lowercased packet type; true means an upgrade is needed. A null
     * result map writes no status cells, and an upgrading task appends BMS then BDU upgrade
     * results in the same order as the header.
     */
    public List<List<String>> getVersionUpgradeData(List<InspectionVersionUpgradeVo> versionUpgradeVos, Boolean isUpgrade) {
        List<List<String>> list = new ArrayList<>();
        for (InspectionVersionUpgradeVo bean : versionUpgradeVos) {
            List<String> data = new ArrayList<>();
            data.add(bean.getDeviceName());
            data.add(bean.getVersion());
            Map<String, Boolean> resultMap = bean.getResultMap();
            Map<String, Boolean> upgradeMap = bean.getUpgradeMap();
            if (resultMap != null) {
                data.add(resultMap.get(UpgradePacketType.BMS.getValue().toLowerCase()) ? I18nUtil.getI18n("need.upgrade") : I18nUtil.getI18n("no.upgrade.required"));
                data.add(resultMap.get(UpgradePacketType.BDU.getValue().toLowerCase()) ? I18nUtil.getI18n("need.upgrade") : I18nUtil.getI18n("no.upgrade.required"));
            }
            if (isUpgrade) {
                Boolean res1 = upgradeMap.get(UpgradePacketType.BMS.getValue().toLowerCase());
                Boolean res2 = upgradeMap.get(UpgradePacketType.BDU.getValue().toLowerCase());
                updateList(res1, data);
                updateList(res2, data);
            }
            list.add(data);
        }
        return list;
    }

    /**
     * Turns one upgrade result into a cell: null gives "--", true gives succeed and false gives
     * failed.
     */
    public void updateList(Boolean res, List<String> data) {
        if (res == null) {
            data.add("--");
        } else {
            data.add(res ? (I18nUtil.getI18n("succeed")) : (I18nUtil.getI18n("failed")));
        }
    }
}
