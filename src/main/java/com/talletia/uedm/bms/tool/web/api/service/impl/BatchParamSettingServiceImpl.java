/*
 * Serves batch parameter work for BMS devices: it lists or exports a device's enabled parameter
 * values, validates uploaded parameter values, and sends accepted values to several devices at
 * once. Reads go through realTimeDataService, are turned into export rows using cached measure
 * point metadata, and are then cut down to the measure point ids the configured role may edit for
 * the device's BMS version. Uploads and direct sends pass through checkIsSameDevice,
 * getPermissionSet and the checkItem chain, which fills a ParamCheckResultVO and stops at the
 * first failing step. paramSetting then replaces three in-memory maps keyed by device id and
 * submits one ParamSettingTask per device to a thread pool. The query, stop and dispatch methods
 * that use those maps are synchronized on this instance.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import cn.hutool.core.util.NumberUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.google.common.collect.Lists;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.ParamSettingTask;
import com.talletia.uedm.bms.tool.protocol.constant.DataType;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.BatchSendBean;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSetBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingProcessBean;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.constant.ParamSettingConst;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ParamExportExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.req.BatchGroupSearchReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamImportReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParameterExportReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.RealtimeParamBatchReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.BatchParamCheckVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.ParamCheckResultVO;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MeasurePointMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MpPermissionMapper;
import com.talletia.uedm.bms.tool.web.api.service.BatchParamSettingService;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.ParamSettingService;
import com.talletia.uedm.bms.tool.web.api.service.RealTimeDataService;
import com.talletia.uedm.bms.tool.web.common.enums.DataCheckTypeEnum;
import com.talletia.uedm.bms.tool.web.common.enums.GroupSetEnum;
import com.talletia.uedm.bms.tool.web.common.enums.ParamCheckResultEnum;
import com.talletia.uedm.bms.tool.web.common.enums.ParamExportType;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.listener.ParamExportCustomCellStyleStrategy;
import com.talletia.uedm.bms.tool.web.listener.ParamExportFirstRowSheetWriteHandler;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.FileDownloadUtil;
import com.talletia.uedm.bms.tool.web.util.HttpServletUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.RangeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批量参数设置
 */
@Service
public class BatchParamSettingServiceImpl implements BatchParamSettingService, ParamSettingConst {
    private static final Logger log = LoggerFactory.getLogger(BatchParamSettingServiceImpl.class);

    //放入内存中，暂时不持久化存储
    private Map<String, ParamSettingProcessBean> rateCache = new HashMap<>();

    /**
     * Holds one detail list per device, with one entry per sent parameter in request order, and is
     * emptied by paramSetting together with rateCache above; the same list object is handed to
     * that device's task.
     */
    private Map<String, List<ParamSettingDetailBean>> detailCache = new HashMap<>();

    /**
     * Keeps the task submitted for each device so stopSend can reach it; it is replaced by
     * paramSetting along with both caches.
     */
    private Map<String, ParamSettingTask> taskMap = new HashMap<>();

    /**
     * Stamped on every progress poll in queryTaskProcess and queryAllTaskProcess; within this
     * class it is read only through getRefreshTime.
     */
    private Date refreshTime;

    /**
     * At most 16 device tasks run together; further submitted tasks wait in the pool's queue.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(16);

    @Autowired
    private ParamSettingService paramSettingService;

    @Autowired
    private RealTimeDataService realTimeDataService;

    @Autowired
    private DeviceManagerService deviceManagerService;

    /**
     * Supplies measure point metadata by id alone, or by BMS version and id in checkItem.
     */
    @Autowired
    private CacheService cacheService;

    /**
     * Returns the measure point ids the configured role may edit, per BMS version.
     */
    @Autowired
    private MpPermissionMapper mpPermissionMapper;

    @Autowired
    private BmsToolConfiguration configuration;

    @Autowired
    private MeasurePointMapper measurePointMapper;

    @Autowired
    private DeviceInfoMapper deviceInfoMapper;

    @Autowired
    private BmsService bmsService;


    /**
     * Asserts the device exists, builds a real-time query in the current request language with the
     * name condition, maps the result to export rows and keeps only rows the role is permitted to
     * see.
     */
    @Override
    public List<ParamExportExcelDto> selectList(BatchGroupSearchReq req) {
        DeviceInfo deviceInfo = deviceManagerService.selectById(req.getDeviceId());
        AssertionUtils.notNull(deviceInfo, "Device is null");
        //为空时查询所有的
        List<String> groups = req.getGroups();
        // A null or empty group list means every group except REMOTE_CONTROL, as produced by
        // getAllParamGroups.
        if (CollectionUtils.isEmpty(groups)) {
            groups = getAllParamGroups();
        }
        RealtimeParamBatchReq query = new RealtimeParamBatchReq();
        query.setDeviceId(req.getDeviceId());
        query.setMpName(req.getCondition());
        query.setGroups(groups);
        // Sends the locale as a tag, for example "en-US" for Locale.US.
        query.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        List<RealTimeData> list = realTimeDataService.selectEnabledParamList(query);
        List<ParamExportExcelDto> exportDataList = getExportDataList(list);
        // Filtering runs after mapping, so getExportDataList still asserts a cached measure point
        // for every returned row, including rows that are dropped here.
        exportDataList = filteredByPermission(deviceInfo.getBmsVersion(), exportDataList);
        return exportDataList;
    }

    /**
     * 导出参数（全部或指定测点）
     */
    @Override
    public void export(ParameterExportReq req, ParamExportType exportType, HttpServletResponse response) {
        // Any exception, including a missing device, is logged and answered with a JSON failure
        // result in place of the file.
        try {
            Locale language = I18nUtil.getLanguage();
            String deviceId = req.getDeviceId();
            DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
            AssertionUtils.notNull(deviceInfo, "Device is null");
            List<ParamExportExcelDto> exportDataList = null;
            // EXPORT_ALL ignores req.getMpIds and reads all non-remote-control groups; unlike
            // selectList, it sets no language tag and no name condition.
            if (ParamExportType.EXPORT_ALL == exportType) {
                List<String> groupSets = getAllParamGroups();
                //查询所有非遥控分组的参数，实时读取
                RealtimeParamBatchReq query = new RealtimeParamBatchReq();
                query.setDeviceId(req.getDeviceId());
                query.setGroups(groupSets);
                List<RealTimeData> list = realTimeDataService.selectEnabledParamList(query);
                exportDataList = getExportDataList(list);
            } else {
                //查询指定测点参数，实时读取
                List<String> mpIds = req.getMpIds();
                // Selected ids are read in chunks of 100 and concatenated in order; for example,
                // 250 ids make three calls of 100, 100 and 50.
                List<RealTimeData> mergedList = Lists.partition(mpIds, 100)
                        .stream().map(list1 -> realTimeDataService.selectListByMpIds(deviceId, list1))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());
                exportDataList = getExportDataList(mergedList);
            }
            // Both branches pass through the permission filter, so explicitly requested ids the
            // role may not edit are left out of the file without an error.
            exportDataList = filteredByPermission(deviceInfo.getBmsVersion(), exportDataList);
            String fileName = getExportFileName();
            FileDownloadUtil.setDownloadHeader(response, "application/x-xls", fileName);
            // English headers are used only when the request locale is Locale.US; every other
            // locale gets the default ParamExportExcelDto headers.
            Class<?> headerClass = language == Locale.US ? ParamExportExcelDto.En.class : ParamExportExcelDto.class;
            // relativeHeadRowIndex(1) leaves the first row free above the header, which matches
            // importCheck reading with headRowNumber(2).
            EasyExcel.write(response.getOutputStream())
                    .excelType(ExcelTypeEnum.XLS)
                    .head(headerClass)
                    .relativeHeadRowIndex(1)
                    .charset(StandardCharsets.UTF_8)
                    .sheet(getExportSheetName())
                    .registerWriteHandler(new ParamExportFirstRowSheetWriteHandler())
                    .registerWriteHandler(new ParamExportCustomCellStyleStrategy())
                    .doWrite(exportDataList);
        } catch (Exception e) {
            log.error("Export failed.", e);
            HttpServletUtil.writeJson(response, BaseResult.failed());
        }
    }

    /**
     * 查询任务进度
     */
    @Override
    public synchronized ParamSettingProcessBean queryTaskProcess(String deviceId) {
        // Returns null for a device outside the latest dispatch, because paramSetting clears the
        // map before each new batch.
        refreshTime = new Date();
        return rateCache.get(deviceId);
    }

    @Override
    public synchronized List<ParamSettingDetailBean> queryTaskDetailByDeviceId(String deviceId) {
        // Returns the list shared with the running task, or null for a device that was not in the
        // latest dispatch.
        return detailCache.get(deviceId);
    }

    /**
     * 本地缓存中查询
     */
    @Override
    public synchronized List<ParamSettingProcessBean> queryAllTaskProcess() {
        // The poll time is stamped even when there is nothing to return.
        refreshTime = new Date();
        Collection<ParamSettingProcessBean> values = rateCache.values();
        if (CollectionUtils.isEmpty(values)) {
            return new ArrayList<>();
        }
        // Names are fetched in one batch for all cached device ids, and duplicate ids keep the
        // first row. Names are set on the cached beans themselves, so a bean whose device row is
        // missing keeps its earlier name.
        List<DeviceInfoVo> deviceInfoVos = deviceInfoMapper.queryByIds(new ArrayList<>(rateCache.keySet()));
        Map<String, DeviceInfoVo> devMap = deviceInfoVos.stream().collect(Collectors.toMap(DeviceInfoVo::getId,
                Function.identity(), (key1, key2) -> key1));
        for (ParamSettingProcessBean value : values) {
            DeviceInfoVo deviceInfoVo = devMap.get(value.getDeviceId());
            if (deviceInfoVo != null) {
                value.setDeviceName(deviceManagerService.getDevName(deviceInfoVo));
            }
        }
        // The list is new, but its elements are the same beans the tasks update.
        return new ArrayList<>(values);
    }

    /**
     * 批量发送到设备的参数值
     * 要求是同一版本的参数，且参数是当前角色具有编辑权限的参数
     */
    @Override
    public void batchSend(BatchSendBean sendBean) {
        List<String> deviceIds = sendBean.getDeviceIds();
        // Requires every id to exist and all devices to share one BMS version, so the first
        // device's version stands for all of them; an empty list fails here with
        // DEVICE_IS_NOT_SAME before get(0) runs.
        checkIsSameDevice(deviceIds);
        DeviceInfo deviceInfo = deviceManagerService.selectById(deviceIds.get(0));
        AssertionUtils.notNull(deviceInfo, "Invalid deviceId " + deviceIds.get(0));

        Set<String> permissionSet = getPermissionSet(deviceInfo.getBmsVersion());

        List<ParamSetBean> paramList = sendBean.getParamList();
        List<String> mpIds = paramList.stream().map(ParamSetBean::getMpId)
                .collect(Collectors.toList());

        // A single mp id outside the role's set rejects the whole request with UNAUTHORIZED before
        // any value is checked.
        if (!permissionSet.containsAll(mpIds)) {
            throw new BusinessException(StatusCode.UNAUTHORIZED);
        }

        // Counts the rows returned for the ids; any difference from the request size is rejected
        // with ILLEGAL_PARAMS.
        List<DeviceInfoVo> deviceInfoVos = deviceInfoMapper.queryByIds(deviceIds);
        if (deviceInfoVos.size() != deviceIds.size()) {
            log.error("deviceId error");
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        // One dto is reused for every item and only mpId and val are set on it, so checkItem sees
        // the other fields as null.
        ParamExportExcelDto dto = new ParamExportExcelDto();
        for (ParamSetBean paramSetBean : paramList) {
            dto.setMpId(paramSetBean.getMpId());
            dto.setVal(paramSetBean.getValue());
            // checkItem repeats the permission step and adds the existence, empty-value, type and
            // rule checks; the first failing item aborts the batch before anything is dispatched.
            ParamCheckResultVO resultVO = checkItem(deviceInfo.getBmsVersion(), dto, permissionSet);
            if (resultVO.isFail()) {
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }
        }
        paramSetting(deviceIds, paramList);
    }


    @Override
    public synchronized void stopSend(List<String> deviceIds) {
        // Ids that have no task from the latest dispatch are skipped; for the others, shutdown is
        // requested on the task.
        for (String deviceId : deviceIds) {
            ParamSettingTask paramSettingTask = taskMap.get(deviceId);
            if (paramSettingTask != null) {
                paramSettingTask.shutdown();
            }
        }
    }

    /**
     * Synchronized with stopSend and the query methods, so the three maps are cleared and refilled
     * as one step from their point of view.
     */
    private synchronized void paramSetting(List<String> deviceIds, List<ParamSetBean> paramList) {
        // 只要存在状态为null的任务（仍在下发中），就不能执行新的任务
        for (Map.Entry<String, ParamSettingProcessBean> entry : rateCache.entrySet()) {
            ParamSettingProcessBean value = entry.getValue();
            // A null status is taken as still sending; any such entry blocks every new batch with
            // SENDING, even for other devices.
            if (value.getStatus() == null) {
                throw new BusinessException(StatusCode.SENDING);
            }
        }

        // Results of the previous finished batch are discarded only here, once no task is still
        // sending.
        rateCache.clear();
        detailCache.clear();
        taskMap.clear();

        for (String deviceId : deviceIds) {
            ParamSettingProcessBean processBean = new ParamSettingProcessBean();
            processBean.setDeviceId(deviceId);
            // Each device starts at zero successes and zero failures, with total equal to the
            // parameter count; for example, three parameters give 0, 0 and 3.
            processBean.setSucc(0);
            processBean.setFail(0);
            processBean.setTotal(paramList.size());
            rateCache.put(deviceId, processBean);
            List<ParamSettingDetailBean> list = new ArrayList<>();
            paramList.forEach(bean -> {
                ParamSettingDetailBean detailBean = new ParamSettingDetailBean();
                // Looks up by id alone, without the BMS version. An unknown id throws here, after
                // devices earlier in the loop have already been put in the maps and submitted.
                MeasurePoint measurePoint = cacheService.getMeasurePointById(bean.getMpId());
                AssertionUtils.notNull(measurePoint, "Invalid mpId " + bean.getMpId());
                // Copies the like-named properties first; mpId is then set from the point's id.
                BeanUtils.copyProperties(measurePoint, detailBean);
                detailBean.setMpId(measurePoint.getId());
                // A non-blank value definition replaces the range; otherwise range keeps whatever
                // copyProperties set on it.
                if (StringUtils.isNotBlank(measurePoint.getValDefines())) {
                    detailBean.setRange(measurePoint.getValDefines());
                }
                detailBean.setParamType(getParamType(measurePoint));
                list.add(detailBean);
            });
            detailCache.put(deviceId, list);

            // The task receives the same progress bean and detail list that the caches hold, so
            // its updates appear in the queries; tasks are submitted in deviceIds order.
            ParamSettingTask paramSettingTask = new ParamSettingTask(deviceId, processBean, paramList, list);
            taskMap.put(deviceId, paramSettingTask);
            executorService.submit(paramSettingTask);
        }
    }

    /**
     * Keeps the input order and drops rows whose mpId is not in the role's set for this version;
     * an empty permission set yields an empty list.
     */
    List<ParamExportExcelDto> filteredByPermission(String bmsVersion, List<ParamExportExcelDto> exportDataList) {
        Set<String> permissions = getPermissionSet(bmsVersion);
        return exportDataList.stream()
                .filter(item -> permissions.contains(item.getMpId()))
                .collect(Collectors.toList());
    }

    private String getExportFileName() throws UnsupportedEncodingException {
        String fileName = I18nUtil.getI18n("param-setting.export.file-name");
        // Appends ".xls" to the localized name and URL-encodes the result as UTF-8 for the
        // download header; URLEncoder turns spaces into "+".
        return URLEncoder.encode(fileName.concat(".xls"), "UTF-8");
    }

    private String getExportSheetName() {
        return I18nUtil.getI18n("param-setting.export.sheet-name");
    }

    /**
     * Each row takes its name, unit, range and type from the cached measure point and its value
     * from the real-time data. A point missing from the cache aborts the whole mapping.
     */
    private List<ParamExportExcelDto> getExportDataList(List<RealTimeData> list) {
        return list.stream()
                .map(item -> {
                    String mpId = item.getMpId();
                    MeasurePoint point = cacheService.getMeasurePointById(mpId);
                    AssertionUtils.notNull(point, "Point is null.");
                    ParamExportExcelDto dto = new ParamExportExcelDto();
                    dto.setMpId(mpId);
                    dto.setName(I18nUtil.getI18nFromString(point.getName()));
                    dto.setUnit(point.getUnit());
                    // A localized value definition is preferred over the numeric range when
                    // present.
                    if (StringUtils.isNotBlank(point.getValDefines())) {
                        dto.setRange(I18nUtil.getI18nFromString(point.getValDefines()));
                    } else {
                        dto.setRange(point.getRange());
                    }
                    dto.setParamType(getParamType(point));
                    dto.setVal(item.getVal());
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private String getParamType(MeasurePoint point) {
        String paramType = "";
        // Yields an empty string when the point's group set matches no GroupSetEnum entry.
        GroupSetEnum groupSetEnum = GroupSetEnum.valOf(point.getGroupSet());
        if (groupSetEnum != null) {
            paramType = I18nUtil.getI18n(groupSetEnum.getI18nKey());
        }
        return paramType;
    }

    /**
     * 需要查询出来的参数类型范围
     */
    private List<String> getAllParamGroups() {
        // Lists the codes in enum declaration order, leaving out only REMOTE_CONTROL.
        List<String> result = new ArrayList<>();
        for (GroupSetEnum item : GroupSetEnum.values()) {
            if (item != GroupSetEnum.REMOTE_CONTROL) {
                result.add(item.getCode());
            }
        }
        return result;
    }

    /**
     * 批量导入参数预校验
     * 1 是否是同一版本
     * 2 权限范围内参数
     * 3 参数取值
     */
    @Override
    public BatchParamCheckVO importCheck(ParamImportReq req) {
        try {
            // Device ids are validated before the file is read, and the shared version drives both
            // permission and measure point lookup.
            String bmsVersion = checkIsSameDevice(req.getDeviceIds());
            BatchParamCheckVO result = new BatchParamCheckVO();
            int suc = 0;
            int fail = 0;
            // headRowNumber(2) skips the free first row and the header row, matching the layout
            // export writes.
            List<ParamExportExcelDto> list = EasyExcel.read(req.getFile().getInputStream())
                    .head(ParamExportExcelDto.class)
                    .sheet()
                    .headRowNumber(2)
                    .doReadSync();
            // The limit is applied after the whole sheet is read: 2000 rows are accepted and 2001
            // are rejected.
            if (list.size() > 2000) {
                throw new BusinessException(StatusCode.PARAM_NUM_EXCEED_LIMIT);
            }
            Set<String> permissionSet = getPermissionSet(bmsVersion);
            List<ParamCheckResultVO> checkedList = new ArrayList<>();
            // Every row is checked without stopping early, so suc plus fail always equals the row
            // count.
            for (ParamExportExcelDto item : list) {
                ParamCheckResultVO checkResultVO = checkItem(bmsVersion, item, permissionSet);
                checkedList.add(checkResultVO);
                if (checkResultVO.isFail()) {
                    fail++;
                } else {
                    suc++;
                }
            }
            result.setSuc(suc);
            result.setFail(fail);
            result.setList(checkedList);
            return result;
        } catch (IOException e) {
            log.error("importCheck error.", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * deviceId是否存在
     * deviceId对应的版本是否相同
     */
    public String checkIsSameDevice(List<String> deviceIds) {
        // Collects the distinct versions, which must number exactly one: versions V1, V1, V2 give
        // two and are rejected, and an empty id list gives zero and is rejected too. Any unknown
        // id fails the assertion first.
        Set<String> set = new HashSet<>();
        for (String deviceId : deviceIds) {
            DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
            AssertionUtils.notNull(deviceInfo, "Invalid deviceId " + deviceId);
            set.add(deviceInfo.getBmsVersion());
        }
        if (set.size() != 1) {
            throw new BusinessException(StatusCode.DEVICE_IS_NOT_SAME);
        }
        return set.iterator().next();
    }

    /**
     * 逐行检查
     * 1 id存在
     * 2 没有对应的权限
     * 3 参数必须有参数值
     * 4 固定规则检查，数字，字符串检查
     * 5 校验类型，range、regex、date检查
     */
    public ParamCheckResultVO checkItem(String bmsVersion, ParamExportExcelDto dto, Set<String> permissions) {
        // Copies the input into the result so that failed rows still show what was submitted; the
        // value is copied explicitly from val.
        ParamCheckResultVO checkResultVO = new ParamCheckResultVO();
        BeanUtils.copyProperties(dto, checkResultVO);
        checkResultVO.setValue(dto.getVal());

        // The lookup is scoped to the version, so an id that exists only under another version
        // counts as not found.
        MeasurePoint point = cacheService.getMeasurePointById(bmsVersion, dto.getMpId());
        checkMeasurePointId(dto, point, checkResultVO);
        // Each step writes only a failure status and description, and the method returns as soon
        // as isFail reports it, so at most one failure reason is recorded.
        if (checkResultVO.isFail()) {
            return checkResultVO;
        }

        checkPermission(dto.getMpId(), permissions, checkResultVO);
        if (checkResultVO.isFail()) {
            return checkResultVO;
        }

        checkEmptyValue(dto.getVal(), point.getDataType(), checkResultVO);
        if (checkResultVO.isFail()) {
            return checkResultVO;
        }

        // Only STRING and NUMBER types get base checks; other data types go straight to the rule
        // check.
        if (DataType.STRING.getCode().equals(point.getDataType())) {
            checkStringBase(dto.getVal(), point.getLenVal(), checkResultVO);
        } else if (DataType.NUMBER.getCode().equals(point.getDataType())) {
            checkNumberBase(dto.getVal(), point.getPrecision(), checkResultVO);
        }

        if (checkResultVO.isFail()) {
            return checkResultVO;
        }

        // When the check type is not RANGE, REGEX or DATE, checkRule only logs a warning, leaves
        // the result untouched and the item passes.
        DataCheckTypeEnum checkTypeEnum = DataCheckTypeEnum.valOf(point.getCheckType());
        checkRule(dto.getVal(), checkTypeEnum, point.getCheckRule(), checkResultVO);
        if (checkResultVO.isFail()) {
            return checkResultVO;
        }

        // PASS is written only after every step has left the result unfailed.
        checkResultVO.setStatus(ParamCheckResultEnum.PASS.getCode());
        return checkResultVO;
    }

    public void checkPermission(String mpId, Set<String> permissionSet, ParamCheckResultVO checkResultVO) {
        // Writes nothing on success, leaving the status for later steps.
        if (!permissionSet.contains(mpId)) {
            checkResultVO.setStatus(ParamCheckResultEnum.NO_PERMISSION.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.no-permission"));
        }
    }


    /**
     * 基于版本和权限查询参数
     */
    public Set<String> getPermissionSet(String bmsVersion) {
        // Permissions depend on both the configured role and the version; an empty result rejects
        // every id.
        String role = configuration.getRole();
        List<String> list = mpPermissionMapper.selectMpIdByRole(bmsVersion, role); //权限是基于版本的
        return new HashSet<>(list);
    }

    /**
     * 空值检查，对于字符串可以空值
     */
    public void checkEmptyValue(String val, String dataType, ParamCheckResultVO checkResultVO) {
        // Blank strings are allowed; for any other data type, including a null one, a null, empty
        // or whitespace-only value fails.
        if (!DataType.STRING.getCode().equals(dataType) && StringUtils.isBlank(val)) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.empty-value"));
        }
    }

    public void checkMeasurePointId(ParamExportExcelDto dto, MeasurePoint point, ParamCheckResultVO checkResultVO) {
        // A missing id and an id with no measure point report the same message.
        if (dto.getMpId() == null) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.mp-id-error"));
            return;
        }
        if (point == null) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.mp-id-error"));
        }
    }


    /**
     * String类型固定检查
     */
    public void checkStringBase(String val, Integer lenVal, ParamCheckResultVO checkResultVO) {
        // Blank values skip the length check. With lenVal 4, "abcd" passes and "abcde" fails.
        if (StringUtils.isNotBlank(val) && val.length() > lenVal) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.out-of-length"));
        }
    }

    /**
     * 数值类型固定检查
     */
    public void checkNumberBase(String val, Integer precision, ParamCheckResultVO checkResultVO) {
        //一定是number类型且精度达标
        if (!NumberUtil.isNumber(val)) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.invalid-number"));
            return;
        }
        // Counts the digits after a single dot. With precision 2, "1.23" passes, "1.234" fails and
        // "5" passes; a null precision skips the check.
        if (precision != null) {
            String[] split = val.split("\\.");
            if (split.length == 2) {
                String s = split[1];
                if (s.length() > precision) {
                    checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
                    checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.invalid-precision"));
                }
            }
        }
    }

    /**
     * 依据规则检查校验是否通过
     */
    public void checkRule(String val, DataCheckTypeEnum checkTypeEnum, String checkRule,
                          ParamCheckResultVO checkResultVO) {
        // Dispatches on the check type; each branch writes only on failure.
        if (checkTypeEnum == DataCheckTypeEnum.RANGE) {
            checkInRange(val, checkRule, checkResultVO);
        } else if (checkTypeEnum == DataCheckTypeEnum.REGEX) {
            checkRegex(val, checkRule, checkResultVO);
        } else if (checkTypeEnum == DataCheckTypeEnum.DATE) {
            checkDate(val, checkRule, checkResultVO);
        } else {
            log.warn("Unsupported checkType: {}", checkTypeEnum);
        }
    }

    public void checkInRange(String val, String checkRule, ParamCheckResultVO checkResultVO) {
        // A blank rule passes everything; interval parsing and comparison are left to RangeUtil.
        if (StringUtils.isNotBlank(checkRule) && !RangeUtil.checkInRange(val, checkRule)) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.out-of-range"));
        }
    }

    public void checkRegex(String val, String regex, ParamCheckResultVO checkResultVO) {
        // Blank values pass without applying the pattern.
        if (StringUtils.isBlank(val)) {
            return;
        }
        // The pattern is compiled on every call, and matches() requires the whole value to fit it,
        // not just a part.
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(val);
        if (!m.matches()) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.invalid-str-format"));
        }
    }

    public void checkDate(String val, String checkRule, ParamCheckResultVO checkResultVO) {

        // A format failure does not return early; the range comparison below still runs and writes
        // the same message.
        boolean validDate = DateTimeUtils.isValidDate(val);
        if (!validDate) {
            checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
            checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.invalid-date-format"));
        }
        if (StringUtils.isNotBlank(checkRule)) {
            // 规则格式为 "起始~结束"，按字符串顺序比较
            String[] date = checkRule.split("~");
            if (val.compareTo(date[0]) < 0 ||
                    val.compareTo(date[1]) > 0) {
                checkResultVO.setStatus(ParamCheckResultEnum.FAIL.getCode());
                checkResultVO.setDescription(I18nUtil.getI18n("param-setting.check-tips.invalid-date-format"));
            }
        }
    }


    /**
     * Returns the live map, not a copy, and reads it without taking this instance's lock.
     */
    public Map<String, ParamSettingProcessBean> getRateCache() {
        return rateCache;
    }

    public Map<String, List<ParamSettingDetailBean>> getDetailCache() {
        return detailCache;
    }

    public Map<String, ParamSettingTask> getTaskMap() {
        return taskMap;
    }

    /**
     * Returns the last poll time, or null if nothing has polled yet.
     */
    public Date getRefreshTime() {
        return refreshTime;
    }
}
