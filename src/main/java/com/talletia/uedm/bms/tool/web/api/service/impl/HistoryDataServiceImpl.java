/*
 * Serves a device's stored history data for paged viewing and CSV export, and starts fetches from
 * the device by calling BmsService. selectPage reads a page through HistoryDataMapper and folds
 * multi-value points into one parent row. Both CSV exports first write a header row, then append
 * one line per timestamp, page by page. In the paged view and in both exports, values pass through
 * findInEnumVal, which maps raw codes to localized labels taken from the measure point cached in
 * CacheService. fetchAdditionalData fetches only records newer than the latest stored one.
 * listFullDataByType deletes the stored records of that type before fetching everything again.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.bean.HistoryReqBean;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.ExportRate;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryData;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.DataExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.HistoryDataExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.mapper.HistoryDataMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryAlarmService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryOperationRecordService;
import com.talletia.uedm.bms.tool.web.common.enums.DataTypeEnums;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.EasyExcelUtil;
import com.talletia.uedm.bms.tool.web.util.ExcelUtils;
import com.talletia.uedm.bms.tool.web.util.FileDownloadUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtils;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;
import com.talletia.uedm.bms.tool.web.util.PageUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.file.Counters;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class HistoryDataServiceImpl implements HistoryDataService {
    private static final Logger log = LoggerFactory.getLogger(HistoryDataServiceImpl.class);

    private static final int MAX_NUM = 11999;

    private static final int TIME_SPAN = -24;

    @Resource
    private HistoryDataMapper historyDataMapper;

    @Resource
    private HistoryAlarmService historyAlarmService;

    @Resource
    private HistoryOperationRecordService historyOperationRecordService;

    @Resource
    private BmsService bmsService;

    @Resource
    private BmsToolConfiguration configuration;

    @Resource
    private BmsToolProperties bmsToolProperties;

    @Resource
    private RealTimeDataMapper realTimeDataMapper;

    @Resource
    private MybatisBatchUtil batchUtil;

    @Resource
    private DeviceManagerService deviceManagerService;

    /**
     * Looks up measure points by id so that getValueDefines can read their value definitions.
     */
    @Resource
    private CacheService cacheService;


    /**
     * Spring's Propagation.NEVER makes this call fail if a transaction is already active, so it
     * always runs outside one.
     */
    @Override
    @Transactional(propagation = Propagation.NEVER)
    public PageVO<HistoryDataBean> selectPage(HistorySearchBean searchBean) {
        // With no sort field given, rows come newest first by curTime.
        if (StringUtils.isBlank(searchBean.getSortBy())) {
            searchBean.setSortBy("curTime");
            searchBean.setOrderVal(OrderEnum.DESC.getCode());
        }
        Integer pageNum = searchBean.getPageNum();
        Integer pageSize = searchBean.getMaxSize();
        // Rejects a missing page number or size, and any value below 1, before the mapper computes
        // an offset.
        if (pageNum == null || pageSize == null || pageNum < 1 || searchBean.getMaxSize() < 1) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        searchBean.setLanguage(I18nUtils.getRequestLanguage());
        // Turns the camelCase field into an underscore column name, so "curTime" becomes
        // "cur_time".
        searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(
                CaseFormat.LOWER_UNDERSCORE, searchBean.getSortBy()));
        searchBean.setStartIndex(PageUtil.calcStartIndex(pageNum, pageSize));
        // The total comes from a separate count query, so it counts mapper rows and not the merged
        // rows built below.
        int total = historyDataMapper.countForPage(searchBean);
        List<HistoryDataBean> list = historyDataMapper.selectPage(searchBean);

        List<HistoryDataBean> resultList = new ArrayList<>();
        // Groups rows by mpId and curTime joined with no separator. The LinkedHashMap keeps the
        // mapper's sort order. For example, mpId "m7" with curTime "T" gives the key "m7T".
        Map<String, List<HistoryDataBean>> map = list.stream().collect(Collectors.groupingBy(
                bean -> bean.getMpId() + bean.getCurTime(), LinkedHashMap::new, Collectors.toList()));
        map.forEach((k, v) -> {
            HistoryDataBean first = v.get(0);
            // Only the first row of a group decides whether the whole group becomes one merged
            // parent row.
            if (first.getIsMulti()) {
                // 多值合并成一行
                HistoryDataBean parent = new HistoryDataBean();
                // The parent takes the shared fields from the first row. Per-value fields are then
                // cleared, because each value lives in a child.
                BeanUtils.copyProperties(first, parent);
                parent.setVal(null);
                parent.setDeviceIndex(null);
                parent.setPointIndex(null);
                parent.setCurTime(first.getCurTime());
                parent.setCreateTime(null);
                parent.setUpdateTime(null);
                List<HistoryDataBean.Child> children = new ArrayList<>();
                v.forEach(bean -> {
                    HistoryDataBean.Child child = new HistoryDataBean.Child();
                    BeanUtils.copyProperties(bean, child);
                    // Each child's value is translated separately, using the definitions of its
                    // own measure point.
                    child.setVal(findInEnumVal(child.getVal(), getValueDefines(bean.getMpId())));
                    children.add(child);
                });
                parent.setValues(children);
                resultList.add(parent);
            } else {
                first.setVal(findInEnumVal(first.getVal(), getValueDefines(first.getMpId())));
                resultList.add(first);
            }
        });
        return new PageVO<>(total, resultList);
    }

    /**
     * Returns an empty string when the point is not cached, and findInEnumVal then leaves the
     * value unchanged.
     */
    public String getValueDefines(String mpId) {
        MeasurePoint point = cacheService.getMeasurePointById(mpId);
        return point == null ? "" : point.getValDefines();
    }

    /**
     * Resolves the localized text of the definitions, parses it as a JSON object and looks up the
     * raw value as a key. If the definitions parse to {"0":"Off","1":"On"}, then "1" becomes "On",
     * while "2" has no entry and stays "2". Blank definitions, a null parse result or a blank
     * mapped label all return the raw value.
     */
    public String findInEnumVal(String val, String valueDefines) {
        if (StringUtils.isBlank(valueDefines)) {
            return val;
        }
        String values = I18nUtil.getI18nFromString(valueDefines);
        JSONObject map = JSON.parseObject(values);
        if (map != null) {
            String replaceVal = map.getString(val);
            if (StringUtils.isNotBlank(replaceVal)) {
                return replaceVal;
            }
        }
        return val;
    }

    /**
     * Incremental fetch for one data type. The request end is now. When records are already
     * stored, the start is one second after the newest of them, so that record is not fetched
     * again. With nothing stored, no start is set. A type that matches none of the three branches
     * does nothing. A BmsException becomes a communication-error BusinessException.
     */
    @Override
    public void fetchAdditionalData(String deviceId, String type) {
        try {
            // Runs before the request is built, inside the try block, so a BmsException from this
            // check is also reported as a communication error.
            ChannelStatusManager.assertNoTask();
            HistoryReqBean reqBean = new HistoryReqBean();
            reqBean.setIsAdditional(true);
            reqBean.setEnd(LocalDateTime.now());
            if (DataTypeEnums.ALARM.getType().equals(type)) {
                LocalDateTime startTime = historyAlarmService.selectMaxTime(deviceId);
                if (startTime != null) {
                    reqBean.setStart(startTime.plusSeconds(1));
                }
                bmsService.fetchHistoryAlarm(deviceId, reqBean);
            } else if (DataTypeEnums.DATA.getType().equals(type)) {
                LocalDateTime startTime = this.selectMaxTime(deviceId);
                if (startTime != null) {
                    reqBean.setStart(startTime.plusSeconds(1));
                }
                bmsService.fetchHistoryData(deviceId, reqBean);
            } else if (DataTypeEnums.OPERATION.getType().equals(type)) {
                LocalDateTime startTime = historyOperationRecordService.selectMaxTime(deviceId);
                if (startTime != null) {
                    reqBean.setStart(startTime.plusSeconds(1));
                }
                bmsService.fetchOperationRecord(deviceId, reqBean);
            }
        } catch (BmsException e) {
            log.error("", e);
            throw new BusinessException(StatusCode.COMMUNICATION_EXCEPTION);
        }
    }

    /**
     * Builds the full history of a device as a CSV file in a temporary file, streams it to the
     * response and deletes the file afterwards. Rows are one per distinct curTime. Columns follow
     * the order of the header query, with the time in the first column.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void export(String deviceId, HttpServletResponse response) {
        log.info("Export history data csv begin");
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setDeviceId(deviceId);
        String language = I18nUtil.getLanguage().toLanguageTag();
        searchBean.setLanguage(language);
        // Paging runs over timestamp groups, and the loop below asks for pages 1 to pages in turn,
        // 40 at a time.
        int total = historyDataMapper.countByTimeGroup(searchBean);
        int pageSize = 40;
        int pages = PageUtil.calcPages(total, pageSize);

        String sheetName = I18nUtil.getI18n("excel.operation.export.module.his.data");
        Counters.Counter counter = Counters.longCounter();
        // Every call writes to its own uniquely named file under the working directory.
        File file = new File("temp" + File.separator + "temp-file-history-data-" + UUID.randomUUID() + ".csv");
        try {
            // The same header list is used for the header row and for placing cells in each data
            // row, so the columns stay aligned.
            List<HistoryDataExcelDto> headerDtoList = historyDataMapper.selectHeaders(deviceId, null, language);
            List<String> headerList = getHeaderList(headerDtoList);
            // Puts the time header at position 0 to match the curTime cell that starts each data
            // row.
            headerList.add(0, I18nUtil.getI18n("history.data.export.time-header"));
            // Writes only the header, through an empty data list. Data rows are appended
            // afterwards.
            EasyExcelUtil.writeCsv(file, sheetName, headerList, Collections.emptyList());
            if (pages > 0) {
                searchBean.setMaxSize(pageSize);
                // Append mode keeps the header just written. The writer encodes the rows in UTF-8.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file, Boolean.TRUE);
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                             fileOutputStream, StandardCharsets.UTF_8);
                     BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)) {
                    for (int i = 1; i <= pages; i++) {
                        searchBean.setPageNum(i);
                        List<HistoryDataExcelDto> pageData = selectExportPageData(searchBean);
                        // Groups the page by curTime. The LinkedHashMap keeps the timestamps in
                        // the mapper's order.
                        Map<String, List<HistoryDataExcelDto>> map = pageData.stream()
                                .collect(Collectors.groupingBy(HistoryDataExcelDto::getCurTime,
                                        LinkedHashMap::new, Collectors.toList()));
                        for (Map.Entry<String, List<HistoryDataExcelDto>> entry : map.entrySet()) {
                            List<HistoryDataExcelDto> rowVal = entry.getValue();
                            // Collectors.toMap throws on a duplicate key, so distinct() first
                            // drops rows that are equal. Each value is stored translated under its
                            // mpId, deviceIndex and pointIndex key.
                            Map<String, String> rowValMap = rowVal.stream().distinct().collect(
                                    Collectors.toMap(
                                            item -> getUnionKey(item.getMpId(), item.getDeviceIndex(), item.getPointIndex()),
                                            dto -> findInEnumVal(dto.getVal(), getValueDefines(dto.getMpId()))));
                            StringJoiner row = new StringJoiner(",");
                            row.add(entry.getKey());
                            // Gives each header column exactly one cell and leaves the cell empty
                            // when that timestamp has no value for it.
                            headerDtoList.forEach(headerDto -> {
                                String val = rowValMap.get(getUnionKey(headerDto.getMpId(), headerDto.getDeviceIndex(), headerDto.getPointIndex()));
                                row.add(val == null ? "" : val);
                            });
                            bufferedWriter.write(row.toString());
                            bufferedWriter.newLine();
                        }
                        // Counts written rows, that is distinct timestamps, for the final log
                        // line.
                        counter.add(map.size());
                        log.info("Export {} page finished", i);
                    }
                }
            }

            String time = LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER_1);
            String downFileName = sheetName + "-(" + time + ").csv";
            FileDownloadUtil.downloadCSV(response, file, downFileName);
        } catch (Exception e) {
            // Any failure, including a failed download, is rethrown as a FAILED BusinessException.
            // The timing log below is then skipped.
            throw new BusinessException(StatusCode.FAILED, e);
        } finally {
            // Deletes the temporary file whether the export succeeds or fails.
            FileUtils.deleteQuietly(file);
        }
        stopWatch.stop();
        log.info("Export history data csv finished, cost: {}ms, rows: {}", stopWatch.getTime(), counter.get());
    }

    /**
     * Joins the three parts with "-". For example, "m7", "0" and "3" give "m7-0-3", and a null
     * part appears as "null".
     */
    public String getUnionKey(String mpId, String deviceIndex, String pointIndex) {
        return mpId + "-" + deviceIndex + "-" + pointIndex;
    }

    /**
     * Multi-value points get a "-index#" suffix. Because parseInt drops leading zeros, the name
     * "Cell" with pointIndex "03" becomes "Cell-3#". A pointIndex that is not numeric throws
     * NumberFormatException.
     */
    private List<String> getHeaderList(List<HistoryDataExcelDto> headerDtoList) {
        return headerDtoList.stream().map(item -> {
            String header = item.getName();
            if (BooleanUtils.isTrue(item.getIsMulti())) {
                int index = Integer.parseInt(item.getPointIndex());
                header = header + "-" + index + "#";
            }
            return header;
        }).collect(Collectors.toList());
    }

    /**
     * Sets the offset on the shared search bean from its current pageNum and maxSize, so callers
     * must set both first.
     */
    private List<HistoryDataExcelDto> selectExportPageData(HistorySearchBean searchBean) {
        searchBean.setStartIndex(PageUtil.calcStartIndex(searchBean.getPageNum(), searchBean.getMaxSize()));
        return historyDataMapper.selectExportList(searchBean);
    }

    /**
     * Only the exact tag "zh-CN" keeps DataExcelBean. Any other language, including null, copies
     * each row into the English bean class before writing.
     */
    @Override
    public void exportDataLocal(String url, String requestLanguage, List<DataExcelBean> exportDataDefault, String sheetName, String type) {
        if (!"zh-CN".equals(requestLanguage)) {
            List<DataExcelBean.DataExcelBeanEn> enDataList =exportDataDefault.stream().map(bean -> {
                DataExcelBean.DataExcelBeanEn en = new DataExcelBean.DataExcelBeanEn();
                BeanUtils.copyProperties(bean, en);
                return en;
            }).collect(Collectors.toList());
            ExcelUtils.exportSingleSheetLocal(url, sheetName, type, enDataList, DataExcelBean.DataExcelBeanEn.class);
        } else {
            ExcelUtils.exportSingleSheetLocal(url, sheetName, type, exportDataDefault, DataExcelBean.class);
        }
    }

    /**
     * Full refetch: first deletes all stored records of the given type for the device, then
     * fetches with isAdditional false and no start time. An unknown type throws
     * IllegalArgumentException, which is not caught here because only BmsException is caught.
     */
    @Override
    public void listFullDataByType(String deviceId, String type) {
        try {
            ChannelStatusManager.assertNoTask();
            HistoryReqBean reqBean = new HistoryReqBean();
            reqBean.setIsAdditional(false);
            reqBean.setEnd(LocalDateTime.now());
            if (DataTypeEnums.ALARM.getType().equals(type)) {
                historyAlarmService.deleteByDeviceId(deviceId);
                bmsService.fetchHistoryAlarm(deviceId, reqBean);
            } else if (DataTypeEnums.DATA.getType().equals(type)) {
                this.deleteByDevice(deviceId);
                bmsService.fetchHistoryData(deviceId, reqBean);
            } else if (DataTypeEnums.OPERATION.getType().equals(type)) {
                historyOperationRecordService.deleteByDevice(deviceId);
                bmsService.fetchOperationRecord(deviceId, reqBean);
            } else {
                throw new IllegalArgumentException();
            }
        } catch (BmsException e) {
            log.error("", e);
            throw new BusinessException(StatusCode.COMMUNICATION_EXCEPTION);
        }
    }


    /**
     * Turns the fetched values into history rows and inserts them through the batch utility. Any
     * exception rolls back the transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int batchInsert(List<MpDataBean> result) {
        List<HistoryData> list = result.stream().map(item -> {
            HistoryData data = new HistoryData();
            data.setDeviceId(item.getDeviceId());
            data.setMpId(item.getMpId());
            data.setDeviceIndex(item.getDeviceIndex());
            data.setPointIndex(item.getPointIndex());
            data.setVal(item.getValue());
            data.setUnit(item.getUnit());
            data.setCurTime(item.getTime());
            // Every row in one call gets its own "now" string, and updateTime copies that row's
            // createTime.
            data.setCreateTime(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
            data.setUpdateTime(data.getCreateTime());
            return data;
        }).collect(Collectors.toList());
        return batchUtil.batchUpdateOrInsert(list, HistoryDataMapper.class, (item, mapper) -> mapper.insert(item));
    }

    @Override
    public int deleteByDevice(String deviceId) {
        return historyDataMapper.deleteByDevice(deviceId);
    }

    /**
     * Returns null when the device has no stored data. fetchAdditionalData relies on this to leave
     * the start time unset.
     */
    @Override
    public LocalDateTime selectMaxTime(String deviceId) {
        String timeStr = historyDataMapper.selectMaxTime(deviceId);
        return timeStr == null ? null : LocalDateTime.parse(timeStr, DateTimeUtils.DATE_TIME_FORMATTER);
    }

    /**
     * A null bound is passed to the mapper as null rather than being formatted.
     */
    @Override
    public int deleteByTime(LocalDateTime start, LocalDateTime end) {
        String startTime = start == null ? null : start.format(DateTimeUtils.DATE_TIME_FORMATTER);
        String endTime = end == null ? null : end.format(DateTimeUtils.DATE_TIME_FORMATTER);
        return historyDataMapper.deleteByTime("", startTime, endTime);
    }


    /**
     * Like export, but covers only records from the cut-off computed from dayCount. It writes to
     * inspection/export/history/<fileId>.csv, which is kept rather than deleted. It reports the
     * result as true or false instead of throwing. On both paths it removes the progress entry
     * keyed by task, device and "data" from rateCache.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public Boolean exportData(DeviceInfo deviceInfo, String fileId, String taskId, Map<String, ExportRate> rateCache, Integer dayCount) {
        log.info("Export history data csv begin");
        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setDeviceId(deviceInfo.getId());
        // The same cut-off limits both the row count and the header query, so the columns only
        // cover points with data in that window.
        String beforeTime = DateTimeUtils.getBeforeTime(dayCount);
        searchBean.setTime(beforeTime);
        String language = I18nUtil.getLanguage().toLanguageTag();
        searchBean.setLanguage(language);
        int total = historyDataMapper.countByTimeGroup(searchBean);
        int pageSize = 40;
        int pages = PageUtil.calcPages(total, pageSize);

        String sheetName = I18nUtil.getI18n("excel.operation.export.module.his.data");
        Counters.Counter counter = Counters.longCounter();
        String relativePath = "inspection" + File.separator + "export" + File.separator + "history";
        File dir = new File(relativePath);
        // Creates the export directory when it is missing. A failure is only logged, and the file
        // write below then fails into the catch block.
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            log.info("export historyData mkdirs result is {}",mkdirs);
        }
        // For task "t1" and device "d9", the key is "t1_d9_data".
        String key = taskId + "_" + deviceInfo.getId() + "_" + "data";
        File file = new File(relativePath, fileId + ".csv");
        try {
            List<HistoryDataExcelDto> headerDtoList = historyDataMapper.selectHeaders(deviceInfo.getId(), beforeTime, language);
            List<String> headerList = getHeaderList(headerDtoList);
            headerList.add(0, I18nUtil.getI18n("history.data.export.time-header"));
            EasyExcelUtil.writeCsv(file, sheetName, headerList, Collections.emptyList());
            if (pages > 0) {
                searchBean.setMaxSize(pageSize);
                try (FileOutputStream fileOutputStream = new FileOutputStream(file, Boolean.TRUE);
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                             fileOutputStream, StandardCharsets.UTF_8);
                     BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)) {
                    for (int i = 1; i <= pages; i++) {
                        searchBean.setPageNum(i);
                        List<HistoryDataExcelDto> pageData = selectExportPageData(searchBean);
                        Map<String, List<HistoryDataExcelDto>> map = pageData.stream()
                                .collect(Collectors.groupingBy(HistoryDataExcelDto::getCurTime,
                                        LinkedHashMap::new, Collectors.toList()));
                        for (Map.Entry<String, List<HistoryDataExcelDto>> entry : map.entrySet()) {
                            List<HistoryDataExcelDto> rowVal = entry.getValue();
                            // Same de-duplication as in export, because toMap rejects duplicate
                            // keys.
                            Map<String, String> rowValMap = rowVal.stream().distinct().collect(
                                    Collectors.toMap(
                                            item -> getUnionKey(item.getMpId(), item.getDeviceIndex(), item.getPointIndex()),
                                            dto -> findInEnumVal(dto.getVal(), getValueDefines(dto.getMpId()))));
                            StringJoiner row = new StringJoiner(",");
                            row.add(entry.getKey());
                            // Fills the cells in header order, leaving a cell empty when that
                            // timestamp has no value for the column.
                            headerDtoList.forEach(headerDto -> {
                                String val = rowValMap.get(getUnionKey(headerDto.getMpId(), headerDto.getDeviceIndex(), headerDto.getPointIndex()));
                                row.add(val == null ? "" : val);
                            });
                            bufferedWriter.write(row.toString());
                            bufferedWriter.newLine();
                        }
                        counter.add(map.size());
                        log.info("Export {} page finished", i);
                    }
                }
            }
            // Removes the progress entry once every page has been written.
            rateCache.remove(key);
        } catch (Exception e) {
            log.error("export history data failed", e);
            rateCache.remove(key);
            return false;
        }
        return true;
    }
}
