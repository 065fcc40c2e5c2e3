/*
 * Spring service for the real-time measure-point values of BMS devices. It lists stored rows
 * grouped by point and time, and starts device reads through BmsService behind a
 * ChannelStatusManager guard. Before each real-time read it appends the current stored DATA values
 * to a daily CSV snapshot per device. It also batch-saves incoming values and streams five export
 * types as single-sheet Excel files to the injected HttpServletResponse. Values shown to users
 * pass first through findInEnumVal, which maps raw values to labels, and then through
 * desensitizationVal, which masks them for non-admin roles. Exports are chosen through EXPORT_MAP,
 * which the constructor fills.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.DataExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.RealtimeParamBatchReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AlarmAttributeVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.MpValueVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.RealTimeDataVO;
import com.talletia.uedm.bms.tool.web.api.mapper.MeasurePointMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.RealTimeDataService;
import com.talletia.uedm.bms.tool.web.common.enums.AlarmLevelEnum;
import com.talletia.uedm.bms.tool.web.common.enums.AuthCodeEnums;
import com.talletia.uedm.bms.tool.web.common.enums.DryContactEnum;
import com.talletia.uedm.bms.tool.web.common.enums.ExportEnums;
import com.talletia.uedm.bms.tool.web.common.enums.MeasurePointGroupGetEnums;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.DesensitizationUtil;
import com.talletia.uedm.bms.tool.web.util.ExcelUtils;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtils;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 实时数据服务.
 */
@Service
public class RealTimeDataServiceImpl implements RealTimeDataService {
    private static final Logger log = LoggerFactory.getLogger(RealTimeDataServiceImpl.class);
    /**
     * 实时数据Mapper
     */
    @Resource
    private RealTimeDataMapper realTimeDataMapper;

    /**
     * 告警属性服务
     */
    @Resource
    private AlarmAttributeService alarmAttributeService;

    /**
     * Http响应
     */
    @Resource
    private HttpServletResponse response;

    /**
     * 测点Mapper
     */
    @Resource
    private MeasurePointMapper measurePointMapper;

    /**
     * 历史数据服务
     */
    @Resource
    private HistoryDataService historyDataService;

    /**
     * Bms工具配置
     */
    @Resource
    private BmsToolProperties bmsToolProperties;

    /**
     * Bms工具配置
     */
    @Resource
    private BmsToolConfiguration bmsToolConfiguration;

    /**
     * Used by batchSaveRealTimeData to run insertOrUpdate for each row through RealTimeDataMapper.
     */
    @Resource
    private MybatisBatchUtil batchUtil;

    /**
     * 缓存服务
     */
    @Resource
    private CacheService cacheService;

    /**
     * bms服务
     */
    @Resource
    private BmsService bmsService;

    /**
     * Used by saveSnapshot to check that the device exists and to get its BMS version and id.
     */
    @Resource
    private DeviceManagerService deviceManagerService;

    /**
     * Maps an export type to the private handler that builds and writes that export. It is filled
     * once per instance in the constructor. Export types not put here map to null, and
     * exportRealTimeDataByType then only logs a warning.
     */
    private final Map<ExportEnums, Consumer<RealtimeDataSearchBean>> EXPORT_MAP = new HashMap<>();

    /**
     * 初始化
     */
    public RealTimeDataServiceImpl() {
        // Each method reference captures this. The injected fields are read only when a consumer
        // runs at request time, not while the constructor fills the map.
        EXPORT_MAP.put(ExportEnums.ALARM,
            (Consumer<RealtimeDataSearchBean>) this::exportRealTimeAlarm);
        EXPORT_MAP.put(ExportEnums.DATA,
            (Consumer<RealtimeDataSearchBean>) this::exportRealTimeData);
        EXPORT_MAP.put(ExportEnums.PARAM,
            (Consumer<RealtimeDataSearchBean>) this::exportRealTimeParam);
        EXPORT_MAP.put(ExportEnums.ALARM_ATTR,
            (Consumer<RealtimeDataSearchBean>) this::exportAlarmAttrData);
        EXPORT_MAP.put(ExportEnums.INFO,
            (Consumer<RealtimeDataSearchBean>) this::exportRealTimeInfo);

    }

    /**
     * 查询列表.
     *
     * @param searchBean 查询参数
     * @return 实时数据分页结果
     */
    @Override
    public PageVO<RealTimeDataVO> list(RealtimeDataSearchBean searchBean) {

        // Converts the sort field from lowerCamel to lower_underscore before the mapper query, so
        // "curTime" becomes "cur_time".
        searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE,
            searchBean.getSortBy()));

        // 获取原始数据
        List<RealTimeData> tempList = realTimeDataMapper.selectList(searchBean);
        // For the alarm group, rows whose value is exactly the string "0" are dropped, so only
        // raised alarms are listed. A row with a null value is kept, because "0".equals(null) is
        // false.
        if (MeasurePointGroupGetEnums.ALARM.getCode().equals(searchBean.getGroupGet())) {
            tempList = tempList.stream().filter(s -> !"0".equals(s.getVal()))
                .collect(Collectors.toList());
        }

        // Groups rows by mpId concatenated with curTime, so mp "mp1" at time "t1" gets key
        // "mp1t1". The LinkedHashMap keeps the groups in the order in which the mapper first
        // returned them.
        Map<String, List<RealTimeData>> map = tempList.stream()
            .collect(Collectors.groupingBy(bean -> bean.getMpId() + bean.getCurTime(),
                LinkedHashMap::new,
                Collectors.toList()));

        // 读取MesurePoint,并转换实体
        List<RealTimeDataVO> resultList = new ArrayList<>();
        map.forEach((k, v) -> {
            // The first row of a group supplies the fields shared by the group, and its point
            // definition comes from the cache service.
            RealTimeData first = v.get(0);
            MeasurePoint mp = cacheService.getMeasurePointById(first.getMpId());

            // firstVO is used only in the single-value branch below.
            RealTimeDataVO firstVO = new RealTimeDataVO();
            BeanUtils.copyProperties(first, firstVO);

            // 判定是否多值，如果多值将分组拼接
            if (BooleanUtils.isTrue(first.getIsMulti())) {
                // A multi-value point becomes one parent entry copied from the first row. Its val,
                // deviceIndex and pointIndex are cleared because those fields differ per row, and
                // each row of the group becomes an MpValueVO child.
                RealTimeDataVO parent = new RealTimeDataVO();
                BeanUtils.copyProperties(first, parent);
                parent.setVal(null);
                parent.setDeviceIndex(null);
                parent.setPointIndex(null);
                parent.setCurTime(first.getCurTime());

                List<MpValueVO> children = new ArrayList<>();
                v.forEach(bean -> {
                    MpValueVO child = new MpValueVO();
                    BeanUtils.copyProperties(bean, child);
                    // The enum label is resolved first and masked afterwards, so masking acts on
                    // the text the user would see.
                    child.setVal(findInEnumVal(child.getVal(), mp.getValDefines()));
                    child.setVal(desensitizationVal(child.getVal(), mp.getDesensitization()));
                    children.add(child);
                });

                parent.setValues(children);
                resultList.add(parent);
            } else {
                // A single-valued point goes through the same label-then-mask conversion directly
                // on its own entry.
                firstVO.setVal(findInEnumVal(firstVO.getVal(), mp.getValDefines()));
                firstVO.setVal(desensitizationVal(firstVO.getVal(), mp.getDesensitization()));
                resultList.add(firstVO);
            }
        });

        // By default the total is the number of result entries. For alarms, an entry without
        // children counts 1 and a parent counts its children. For example, two plain alarms plus a
        // parent with 3 children give 2 + 3 = 5, while resultList holds 3 entries.
        int total = resultList.size();
        // 告警数据的总数按多值展开后的条目计算
        if (MeasurePointGroupGetEnums.ALARM.getCode().equals(searchBean.getGroupGet())) {
            total = resultList.stream().filter(s -> CollectionUtils.isEmpty(s.getValues()))
                .collect(Collectors.toList()).size();

            List<RealTimeDataVO> collect = resultList.stream()
                .filter(s -> !CollectionUtils.isEmpty(s.getValues()))
                .collect(Collectors.toList());
            for (RealTimeDataVO realTimeDataVO : collect) {
                total += realTimeDataVO.getValues().size();
            }
        }

        // No slicing happens here: the whole result list is returned together with the computed
        // total.
        return new PageVO<>(total, resultList);
    }

    /**
     * @param deviceId 设备id
     */
    @Override
    public void refreshProductionInfo(String deviceId) {
        // A BusinessException is rethrown unchanged. Any other failure is logged and replaced by
        // COMMUNICATION_EXCEPTION, so callers see a status code rather than a raw exception.
        try {
            // 保证调用前提是没有任何任务正在进行。
            ChannelStatusManager.assertNoTask();
            bmsService.fetchProductionInfo(deviceId);
        } catch (BusinessException businessException) {
            throw businessException;
        } catch (Exception e) {
            log.error("refreshProductionInfo error", e);
            throw new BusinessException(StatusCode.COMMUNICATION_EXCEPTION);
        }
    }

    /**
     * @param deviceId 设备id
     */
    @Override
    public void refreshRealtimeData(String deviceId) {
        // 异常只记录日志，不向调用方抛出
        try {
            // The snapshot records the values already stored, before the device is read again.
            // Because it shares the try block, a failing snapshot (for example an unknown device)
            // also skips the device read.
            saveSnapshot(deviceId);
            // 保证调用前提是没有任何任务正在进行。
            ChannelStatusManager.assertNoTask();
            bmsService.realTimeDataWithoutRetry(deviceId);
        } catch (Exception e) {
            log.error("refreshRealtimeData error", e);
        }
    }
    /**
     * @param deviceId 设备id
     */
    @Override
    public void refreshRealtimeAlarm(String deviceId) {
        // Same guard as the other refreshes, but any failure is only logged and never reaches the
        // caller.
        try {
            // 保证调用前提是没有任何任务正在进行。
            ChannelStatusManager.assertNoTask();
            bmsService.realTimeAlarm(deviceId);
        } catch (Exception e) {
            log.error("refreshRealtimeAlarm error", e);
        }
    }
    /**
     * @param deviceId 设备id
     */
    @Override
    public void refreshParamData(String deviceId) {
        // Parameters are read before alarm attributes. If fetchParam throws, fetchAlarmAttr is
        // skipped and the error is only logged.
        try {
            // 保证调用前提是没有任何任务正在进行。
            ChannelStatusManager.assertNoTask();
            bmsService.fetchParam(deviceId);
            // 同时刷新告警属性
            bmsService.fetchAlarmAttr(deviceId);
        } catch (Exception e) {
            log.error("refreshParamData error", e);
        }
    }

    /**
     * 告警属性.
     *
     * @param deviceId 设备id
     */
    @Override
    public void refreshAlarmAttr(String deviceId) {
        // Same error mapping as refreshProductionInfo: a BusinessException passes through, and
        // anything else becomes COMMUNICATION_EXCEPTION.
        try {
            // 保证调用前提是没有任何任务正在进行。
            ChannelStatusManager.assertNoTask();
            bmsService.fetchAlarmAttr(deviceId);
        } catch (BusinessException businessException) {
            throw businessException;
        } catch (Exception e) {
            log.error("refreshAlarmAttr error", e);
            throw new BusinessException(StatusCode.COMMUNICATION_EXCEPTION);
        }
    }

    /**
     * 按类型导出实时数据
     *
     * @param searchBean 查询参数
     * @param type       类型
     */
    @Override
    public void exportRealTimeDataByType(RealtimeDataSearchBean searchBean, String type) {
        try {
            // ExportEnums.valueOf throws for a name that is not a constant. That failure, and any
            // exception from a handler, is wrapped as EXPORT_FAIL with its cause. A valid type
            // without a handler writes nothing to the response.
            Consumer<RealtimeDataSearchBean> consumer = EXPORT_MAP.get(ExportEnums.valueOf(type));
            if (Objects.nonNull(consumer)) {
                consumer.accept(searchBean);
                return;
            }
            log.warn("export not support");
        } catch (Exception e) {
            throw new BusinessException(StatusCode.EXPORT_FAIL, e);
        }

    }

    /**
     * 保存创建实时数据的快照
     *
     * @param deviceId 设备id
     * @throws Exception 异常
     */
    public void saveSnapshot(String deviceId) throws Exception {
        // An unknown device id aborts the snapshot with DEVICE_NOT_EXIST.
        DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
        if (deviceInfo == null) {
            throw new BusinessException(StatusCode.DEVICE_NOT_EXIST);
        }

        // Only points of the DATA group for this device's BMS version become snapshot columns.
        List<MeasurePoint> measurePointList = measurePointMapper
            .selectByGroupGetType(MeasurePointGroupGetEnums.DATA.getCode(),
                deviceInfo.getBmsVersion());
        // With no such points, or with no stored values below, the method returns without touching
        // the file.
        if (CollectionUtils.isEmpty(measurePointList)) {
            log.warn("point with 'data' type does not exist, do not save snapshot");
            return;
        }
        List<String> pointIdList =
            measurePointList.stream().map(MeasurePoint::getId).collect(Collectors.toList());

        // Points with a null id are left out of the lookup map. For a duplicate id, the later
        // point wins.
        Map<String, MeasurePoint> pointMap = measurePointList.stream()
            .filter(bean -> Objects.nonNull(bean.getId()))
            .collect(Collectors.toMap(MeasurePoint::getId, bean -> bean, (k1, k2) -> k2));

        List<RealTimeData> realTimeData = realTimeDataMapper.selectByMpIds(pointIdList, deviceId);
        if (CollectionUtils.isEmpty(realTimeData)) {
            log.warn("realtime data does not exist, do not save snapshot");
            return;
        }

        // Stored rows are grouped per point id, and rows with a null mpId are dropped.
        Map<String, List<RealTimeData>> dataMap = realTimeData.stream()
            .filter(bean -> Objects.nonNull(bean.getMpId()))
            .collect(Collectors.groupingBy(RealTimeData::getMpId));

        // Each inner list is one column header. The first column is the localized datetime label,
        // paired with the current time as the first data cell, so headers and data stay aligned by
        // position.
        List<List<String>> headerList = new ArrayList<>();
        headerList.add(Collections.singletonList(I18nUtil.getI18nFromString("{\"zh-CN\":\"时间日期\",\"en-US\":\"datetime\"}")));
        List<String> dataList = new ArrayList<>();
        dataList.add(DateTimeUtils.getCurrentTime());

        // Appends one header and one value per remaining column; both lists are filled in place.
        setHeaderAndData(dataMap, pointMap, headerList, dataList);
        // The snapshot directory is snapshot/<device id>, relative to the process working
        // directory.
        File dir = getSnapshotUploadDir(deviceInfo.getId());
        // One file is kept per device id and per day, named as the current date
        // followed by "datalog.csv". All refreshes on the same day append to it.
        File zhFileLast = new File(
            dir.getAbsolutePath() + File.separator + DateTimeUtils.getCurrentDate() + "datalog"
                + ExcelTypeEnum.CSV.getValue());
        write(zhFileLast, headerList, dataList);
    }

    /**
     * 写入快照
     */
    protected void write(File zhFileLast, List<List<String>> headerList,
        List<String> dataList) throws IOException {
        // A new file gets a header row and one data row written by EasyExcel as CSV. An existing
        // file only gets the data row appended, so later rows match the first header only while
        // the columns for that day stay the same.
        if (!zhFileLast.exists()) {
            // createNewFile returns false when the file already exists, for example if another
            // refresh created it since the check. That case is reported as FAILED.
            if (!zhFileLast.createNewFile()) {
                log.error("create file failed.");
                throw new BusinessException(StatusCode.FAILED);
            }
            ExcelWriter writer =
                EasyExcel.write(zhFileLast).excelType(ExcelTypeEnum.CSV)
                    .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).build();
            WriteSheet sheet = EasyExcel.writerSheet().head(headerList).build();
            writer.write(new ArrayList<>(Collections.singletonList(dataList)), sheet);
            // finish() flushes the workbook and closes the writer. Without it the CSV content may
            // not reach the file.
            writer.finish();
        } else {
            // Opens the file in append mode. OutputStreamWriter without a charset argument uses
            // the platform default encoding for the appended line.
            try (FileOutputStream fileOutputStream =
                    new FileOutputStream(zhFileLast, Boolean.TRUE);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                 BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)) {
                // The data cells are joined with commas into one CSV line, and the header is not
                // written again.
                String join = String.join(",", dataList);
                bufferedWriter.write(join);
                bufferedWriter.newLine();
                bufferedWriter.flush();
            }
        }
    }

    /**
     * 设置表头以及数据
     */
    protected void setHeaderAndData(Map<String, List<RealTimeData>> dataMap,
        Map<String, MeasurePoint> pointMap,
        List<List<String>> headerList, List<String> dataList) {
        // Entries are sorted by point id, so the column order is the same on every refresh and
        // appended rows stay under the header written earlier that day.
        ArrayList<Map.Entry<String, List<RealTimeData>>> entryArrayList = new ArrayList<>(
            dataMap.entrySet());
        entryArrayList.sort(Map.Entry.comparingByKey());

        for (Map.Entry<String, List<RealTimeData>> entry : entryArrayList) {
            MeasurePoint measurePoint = pointMap.get(entry.getKey());
            // A value whose point is not in the map gets no column at all.
            if (measurePoint == null) {
                log.info("data's point does not found,continue!");
                continue;
            }
            String pointName = I18nUtil.getI18nFromString(measurePoint.getName());
            List<RealTimeData> values = entry.getValue();
            // Sorts the rows of the point by pointIndex in place. A multi-value point named "V"
            // with indexes 1 and 2 gives columns "V-1#" and "V-2#", in that order.
            values.sort(Comparator.comparing(RealTimeData::getPointIndex));

            for (RealTimeData value : values) {
                // 脱敏，设置值
                if (StringUtils.isNotBlank(measurePoint.getDesensitization())) {
                    value.setVal(
                        desensitizationVal(value.getVal(), measurePoint.getDesensitization()));
                }

                if (BooleanUtils.isTrue(measurePoint.getIsMulti())) {
                    headerList.add(
                        Collections.singletonList(pointName + "-" + value.getPointIndex() + "#"));
                } else {
                    headerList.add(Collections.singletonList(pointName));
                }
                // The header and the value are added in the same pass, so each column has exactly
                // one cell.
                dataList.add(value.getVal());
            }
        }
    }

    /**
     * In saveSnapshot the argument is the device id, which gives each device its own folder.
     */
    protected File getSnapshotUploadDir(String sn) {

        // 创建目录
        File dir = new File("snapshot" + File.separator + sn);
        mkdirs(dir);

        return dir;
    }

    protected void mkdirs(File dir) {
        if (!dir.exists()) {
            log.info("snapshotFile path not exists,create now");
            // A failed mkdirs is only logged. The later createNewFile then throws IOException for
            // the missing parent, and refreshRealtimeData logs that exception.
            if (!dir.mkdirs()) {
                log.error("create snapshot file path error.");
            }
        }
    }

    /**
     * 获取告警属性列表
     *
     * @param searchBean 查询参数
     * @return 告警属性列表
     */
    @Override
    public List<AlarmAttributeVo> alarmAttrList(RealtimeDataSearchBean searchBean) {
        // The alarm level and dry-contact indexes are replaced by their enum text in the language
        // of the search bean.
        List<AlarmAttributeVo> list = alarmAttributeService.selectAttrDataList(searchBean);

        // 告警等级格式转换
        list.forEach(vo -> {
            vo.setLevel(I18nUtils.getMapFieldByLanguage(AlarmLevelEnum.getValueByIndex(vo.getLevel()),
                    searchBean.getLanguage()));
            vo.setDryContact(I18nUtils.getMapFieldByLanguage(
                DryContactEnum.getValueByIndex(vo.getDryContact()), searchBean.getLanguage()));
        });
        return list;
    }

    /**
     * 批量插入数据
     *
     * @param result 更新数据列表
     * @return 插入成功数量
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int batchSaveRealTimeData(List<MpDataBean> result) {
        // Each MpDataBean maps value to val and time to curTime. createTime and updateTime get the
        // same current timestamp string.
        List<RealTimeData> list = result.stream().map(item -> {
            RealTimeData data = new RealTimeData();
            data.setDeviceId(item.getDeviceId());
            data.setMpId(item.getMpId());
            data.setDeviceIndex(item.getDeviceIndex());
            data.setPointIndex(item.getPointIndex());
            data.setVal(item.getValue());
            data.setUnit(item.getUnit());
            data.setCurTime(item.getTime());
            data.setCreateTime(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
            data.setUpdateTime(data.getCreateTime());
            return data;
        }).collect(Collectors.toList());

        // Every row goes through insertOrUpdate. Because of the transaction with rollbackFor
        // Exception, a failure on any row rolls back the whole batch.
        return batchUtil.batchUpdateOrInsert(list, RealTimeDataMapper.class,
            (item, mapper) -> mapper.insertOrUpdate(item));
    }

    /**
     * 查询启用的参数列表
     *
     * @param req 查询参数
     * @return 参数列表
     */
    @Override
    public List<RealTimeData> selectEnabledParamList(RealtimeParamBatchReq req) {
        return realTimeDataMapper.selectEnabledParamList(req);
    }

    @Override
    public List<RealTimeData> selectListByMpIds(String deviceId, List<String> mpIds) {
        // The mapper takes the point ids first and the device id second, the reverse of this
        // method's parameters.
        return realTimeDataMapper.selectByMpIds(mpIds, deviceId);
    }

    @Override
    public RealTimeData selectOneData(String deviceId, String mpId) {
        return realTimeDataMapper.selectOne(deviceId, mpId);
    }

    /**
     * 导出实时告警信息.
     *
     * @param searchBean searchBean
     */
    private void exportRealTimeAlarm(RealtimeDataSearchBean searchBean) {
        // Uses the request language and forces the ALARM group, overriding whatever group the
        // caller set. Row numbers are 1-based, so the third item gets index "3".
        String language = I18nUtils.getRequestLanguage();
        searchBean.setLanguage(language);
        searchBean.setGroupGet(MeasurePointGroupGetEnums.ALARM.getCode());
        List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);
        int i = 0;
        for (DataExcelBean item : list) {
            i++;
            MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
            item.setVal(findInEnumVal(item.getVal(), mp.getValDefines()));
            item.setVal(desensitizationVal(item.getVal(), mp.getDesensitization()));
            item.setIndex(String.valueOf(i));
        }
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.realtime.alarm");
        doExportData(language, list, sheetName);
    }

    /**
     * 导出实时数据.
     *
     * @param searchBean searchBean
     */
    private void exportRealTimeData(RealtimeDataSearchBean searchBean) {
        // Same steps as the alarm export, but forces the DATA group and uses the data sheet name.
        String language = I18nUtils.getRequestLanguage();
        searchBean.setLanguage(language);
        searchBean.setGroupGet(MeasurePointGroupGetEnums.DATA.getCode());
        List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);
        int i = 0;
        for (DataExcelBean item : list) {
            i++;
            MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
            item.setVal(findInEnumVal(item.getVal(), mp.getValDefines()));
            item.setVal(desensitizationVal(item.getVal(), mp.getDesensitization()));
            item.setIndex(String.valueOf(i));
        }
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.realtime.data");
        doExportData(language, list, sheetName);
    }

    /**
     * 导出实时参数信息.
     *
     * @param searchBean searchBean
     */
    private void exportRealTimeParam(RealtimeDataSearchBean searchBean) {
        // Forces the PARAM group but leaves the search bean's language as supplied. The request
        // language only chooses the sheet layout.
        String language = I18nUtils.getRequestLanguage();
        searchBean.setGroupGet(MeasurePointGroupGetEnums.PARAM.getCode());
        List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);
        int i = 0;
        for (DataExcelBean item : list) {
            i++;
            MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
            item.setVal(findInEnumVal(item.getVal(), mp.getValDefines()));
            item.setVal(desensitizationVal(item.getVal(), mp.getDesensitization()));
            item.setIndex(String.valueOf(i));
        }
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.realtime.param");
        doExportData(language, list, sheetName);
    }

    /**
     * 导出告警阈值数据
     *
     * @param searchBean searchBean
     */
    private void exportAlarmAttrData(RealtimeDataSearchBean searchBean) {
        // Takes the language from the search bean, not from the request. It drives both the level
        // and dry-contact text and the choice of sheet layout.
        String language = searchBean.getLanguage();
        List<AlarmAttributeExcelBean> list = alarmAttributeService.selectExportAttrData(searchBean);
        int i = 0;
        for (AlarmAttributeExcelBean item : list) {
            i++;
            item.setIndex(String.valueOf(i));

            // 等级格式转换
            item.setLevel(I18nUtils.getMapFieldByLanguage(AlarmLevelEnum.getValueByIndex(item.getLevel()),language));
            item.setDryContact(I18nUtils.getMapFieldByLanguage(DryContactEnum.getValueByIndex(item.getDryContact()),language));
        }
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.alarm.attr");

        // Any language other than exactly "zh-CN", including null, gets the English bean layout,
        // filled by copying properties with matching names.
        if (!"zh-CN".equals(language)){
            List<AlarmAttributeExcelBean.En> enList = list.stream().map(data->{
                AlarmAttributeExcelBean.En en=new AlarmAttributeExcelBean.En();
                BeanUtils.copyProperties(data,en);
                return en;
            }).collect(Collectors.toList());
            ExcelUtils.exportSingleSheet(response, sheetName,enList,AlarmAttributeExcelBean.En.class);
            return;
        }
        ExcelUtils.exportSingleSheet(response, sheetName, list, AlarmAttributeExcelBean.class);
    }

    /**
     * 导出设备信息.
     *
     * @param searchBean searchBean
     */
    private void exportRealTimeInfo(RealtimeDataSearchBean searchBean) {
        // Forces the INFO group and otherwise follows the parameter export, including leaving the
        // search bean's language unchanged.
        String language = I18nUtils.getRequestLanguage();
        searchBean.setGroupGet(MeasurePointGroupGetEnums.INFO.getCode());
        List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);
        int i = 0;
        for (DataExcelBean item : list) {
            i++;
            MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
            item.setVal(findInEnumVal(item.getVal(), mp.getValDefines()));
            item.setVal(desensitizationVal(item.getVal(), mp.getDesensitization()));
            item.setIndex(String.valueOf(i));
        }
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.realtime.info");
        doExportData(language, list, sheetName);
    }

    /**
     * 导出数据.
     *
     * @param language  语言
     * @param data      字典数据
     * @param sheetName excelSheet名称
     */
    public void doExportData(String language, List<DataExcelBean> data, String sheetName) {
        // The same rule as the alarm-attribute export: only "zh-CN" keeps DataExcelBean, and every
        // other language is copied into DataExcelBeanEn before writing the sheet to the response.
        if (!"zh-CN".equals(language)) {
            List<DataExcelBean.DataExcelBeanEn> enList = data.stream().map(bean -> {
                DataExcelBean.DataExcelBeanEn en = new DataExcelBean.DataExcelBeanEn();
                BeanUtils.copyProperties(bean, en);
                return en;
            }).collect(Collectors.toList());
            ExcelUtils.exportSingleSheet(response, sheetName, enList,
                DataExcelBean.DataExcelBeanEn.class);
            return;
        }

        ExcelUtils.exportSingleSheet(response, sheetName, data, DataExcelBean.class);
    }

    /**
     * 脱敏
     */
    public String desensitizationVal(String val, String desensitization) {
        // Masking applies to every role except ADMIN, so an admin sees raw values. The rule to use
        // is looked up from the point's desensitization string.
        if (!AuthCodeEnums.ADMIN.getRole().equals(bmsToolConfiguration.getRole())) {
            DesensitizationUtil.DesensitizationEnum desensitizationEnum =
                DesensitizationUtil.DesensitizationEnum.valOf(desensitization);
            val = DesensitizationUtil.desensitize(val, desensitizationEnum);
        }
        return val;
    }

    /**
     * valueDefines is a localized string that resolves to a JSON object mapping raw values to
     * labels. With {"0":"Off","1":"On"}, the value "1" becomes "On", while "2" has no entry and
     * stays "2".
     */
    public String findInEnumVal(String val, String valueDefines) {
        if (StringUtils.isBlank(valueDefines)) {
            return val;
        }

        // 处理枚举替换
        String values = I18nUtil.getI18nFromString(valueDefines);
        JSONObject map = JSON.parseObject(values);
        // If parsing yields null, or the mapped label is blank, the original value is returned
        // unchanged.
        if (map != null) {
            String replaceVal = map.getString(val);
            //枚举中没有对应的非空值时保留原值
            if(StringUtils.isNotBlank(replaceVal)) {
                return replaceVal;
            }
        }

        return val;
    }
}
