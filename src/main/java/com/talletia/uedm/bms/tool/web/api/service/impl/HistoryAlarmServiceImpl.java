/*
 * Serves paged history-alarm queries, CSV exports and bulk saves through HistoryAlarmMapper.
 * selectPage checks the paging input, turns the camelCase sort key into snake_case, and folds rows
 * that share an alarm code and time window into one parent with child values when the first row is
 * multi. Both export paths write a localized header with exportHeaderToCsv, then loop over pages
 * of 40 through selectExportPageData and appendToCsv, with one counter per call so row numbers run
 * on across pages. export streams a temporary file to the HTTP response and deletes it, while
 * exportAlarm keeps the file under inspection/export/history and clears its entry in rateCache.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.bean.HistoryAlarmDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.ExportRate;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryAlarmBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryAlarmDO;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.HistoryAlarmExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.mapper.HistoryAlarmMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.service.HistoryAlarmService;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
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
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.file.Counters;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 历史告警查询、保存与导出服务
 */
@Service
public class HistoryAlarmServiceImpl implements HistoryAlarmService {

    private static final Logger log = LoggerFactory.getLogger(HistoryAlarmServiceImpl.class);

    @Autowired
    private HttpServletResponse response;

    @Autowired
    private HistoryAlarmMapper historyAlarmMapper;

    @Autowired
    private BmsToolConfiguration bmsToolConfiguration;

    @Autowired
    private MybatisBatchUtil batchUtil;

    @Autowired
    private InspectionMapper inspectionMapper;

    @Override
    public PageVO<HistoryAlarmBean> selectPage(HistorySearchBean searchBean) {
        // When no sort key is given, results default to newest start time first; an explicit
        // sortBy keeps whatever orderVal the caller sent.
        if (StringUtils.isBlank(searchBean.getSortBy())) {
            searchBean.setSortBy("startTime");
            searchBean.setOrderVal(OrderEnum.DESC.getCode());
        }
        Integer pageNum = searchBean.getPageNum();
        Integer pageSize = searchBean.getMaxSize();
        // A missing page number or size, or one below 1, is rejected before any query runs.
        if (pageNum == null || pageSize == null || pageNum < 1 || searchBean.getMaxSize() < 1) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        searchBean.setLanguage(I18nUtils.getRequestLanguage());
        // The camelCase key is converted before it reaches the mapper, e.g. startTime becomes
        // start_time.
        searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, searchBean.getSortBy()));
        // The offset is zero-based: page 3 with size 20 gives 20 * (3 - 1) = 40.
        searchBean.setStartIndex(pageSize * (pageNum - 1));
        // total comes from a separate count of mapper rows, so after the grouping below, the
        // returned list can hold fewer entries than total implies.
        int total = historyAlarmMapper.countForPage(searchBean);
        List<HistoryAlarmBean> list = historyAlarmMapper.selectPage(searchBean);
        List<HistoryAlarmBean> resultList = new ArrayList<>();
        // Rows are keyed by alarm code id, start time and end time joined together; LinkedHashMap
        // keeps first-seen order, so the query's sort order survives the grouping.
        Map<String, List<HistoryAlarmBean>> map = list.stream()
                .collect(Collectors.groupingBy(bean -> bean.getAlarmCodeId() + bean.getStartTime() + bean.getEndTime(), LinkedHashMap::new, Collectors.toList()));
        map.forEach((k, v) -> {
            HistoryAlarmBean first = v.get(0);
            // Only the first row of a group decides the shape; when it is not multi, that row
            // alone is returned for the group.
            if (first.getIsMulti()) {
                HistoryAlarmBean parent = new HistoryAlarmBean();
                BeanUtils.copyProperties(first, parent);
                // The parent stands for the whole group, so per-row fields are cleared and every
                // row, the first included, becomes a Child in values.
                parent.setDeviceIndex(null);
                parent.setPointIndex(null);
                parent.setStartTime(first.getStartTime());
                parent.setEndTime(first.getEndTime());
                parent.setCreateTime(null);
                List<HistoryAlarmBean.Child> children = new ArrayList<>();
                v.forEach(bean -> {
                    HistoryAlarmBean.Child child = new HistoryAlarmBean.Child();
                    BeanUtils.copyProperties(bean, child);
                    children.add(child);
                });
                parent.setValues(children);
                resultList.add(parent);
            } else {
                resultList.add(first);
            }
        });
        return new PageVO<>(total, resultList);
    }

    @Override
    public void export(String deviceId, String condition, HttpServletResponse response) {
        log.info("Export history alarm csv begin");
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setCondition(condition);
        searchBean.setDeviceId(deviceId);
        searchBean.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        searchBean.setPageNum(1);
        // Page size 40 is repeated in calcPages and in selectExportPageData's offset, so the three
        // values must change together.
        searchBean.setMaxSize(40);
        int total = historyAlarmMapper.countByCondition(searchBean);
        int pages = PageUtil.calcPages(total, 40);
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.his.alarm");

        // The counter lives across the page loop, so rows are numbered 1..n without restarting per
        // page, and its final value is the total logged at the end.
        Counters.Counter indexCounter = Counters.longCounter();
        // A random UUID in the name keeps concurrent exports from writing to the same file in the
        // relative temp directory.
        File file = new File("temp" + File.separator + "temp-file-history-alarm-" + UUID.randomUUID() + ".csv");

        try {
            // The header is written first; the writer below opens the same file with append set to
            // true, so the data rows land after it.
            exportHeaderToCsv(file, sheetName);
            // With no matching rows, the file holds only the header and is still downloaded.
            if (pages > 0) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file, Boolean.TRUE.booleanValue());
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
                     BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)) {
                    for (int i = 1; i <= pages; i++) {
                        searchBean.setPageNum(i);
                        List<HistoryAlarmExcelDto> pageData = selectExportPageData(searchBean, indexCounter);
                        appendToCsv(bufferedWriter, pageData);
                        log.debug("Export {} page finished", i);
                    }
                }
            }
            String time = LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER_1);
            String downFileName = sheetName + "-(" + time + ").csv";
            // The download has to happen inside try, before finally deletes the file.
            FileDownloadUtil.downloadCSV(response, file, downFileName);
        } catch (Exception e) {
            // Any failure, including during download, becomes a FAILED business exception; the
            // temporary file is still removed in finally.
            throw new BusinessException(StatusCode.FAILED, e);
        } finally {
            FileUtils.deleteQuietly(file);
        }
        // The stopwatch stop and the timing log are reached only when the export succeeds.
        stopWatch.stop();
        log.info("Export history alarm csv finished, cost: {}ms, total: {}", stopWatch.getTime(), indexCounter.get());
    }

    private void exportHeaderToCsv(File file, String sheetName) {
        // Only the China locale uses the base DTO's header; every other language uses the En
        // subclass.
        if (Locale.CHINA.equals(I18nUtil.getLanguage())) {
            ExcelUtils.exportSingleCsv(file, sheetName, Collections.emptyList(), HistoryAlarmExcelDto.class);
        } else {
            ExcelUtils.exportSingleCsv(file, sheetName, Collections.emptyList(), HistoryAlarmExcelDto.HistoryAlarmExcelDtoEn.class);
        }
    }

    private List<HistoryAlarmExcelDto> selectExportPageData(HistorySearchBean searchBean, Counters.Counter counter) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // The offset comes from the page number set by the caller's loop, using the same size of
        // 40 as the page count.
        searchBean.setStartIndex(PageUtil.calcStartIndex(searchBean.getPageNum(), 40));
        List<HistoryAlarmExcelDto> list = historyAlarmMapper.selectExportList(searchBean);
        stopWatch.stop();

        // Row numbers are assigned after the query and continue from the shared counter: if page 1
        // returned 40 rows, the first row of page 2 gets "41".
        for (HistoryAlarmExcelDto row : list) {
            counter.increment();
            row.setIndex(String.valueOf(counter.get()));
        }
        log.debug("Export history alarm：size:{}, cost:{}ms, counter:{}", list.size(), stopWatch.getTime(), counter.get());
        return list;
    }

    private void appendToCsv(BufferedWriter writer, List<HistoryAlarmExcelDto> list) throws Exception {
        for (HistoryAlarmExcelDto item : list) {
            // Each line has five columns in this fixed order: index, name, point index, start
            // time, end time.
            StringJoiner row = new StringJoiner(",");
            addNotNullString(row, item.getIndex());
            addNotNullString(row, item.getName());
            addNotNullString(row, item.getPointIndex());
            addNotNullString(row, item.getStartTime());
            addNotNullString(row, item.getEndTime());
            writer.write(row.toString());
            writer.newLine();
        }
        // Flushing once per page pushes that page's rows to the file before the next query.
        writer.flush();
    }

    public void addNotNullString(StringJoiner joiner, String val) {
        // A null value becomes an empty cell; any other value is CSV-escaped, so commas, quotes or
        // line breaks stay inside one cell.
        joiner.add(val == null ? "" : StringEscapeUtils.escapeCsv(val));
    }

    @Override
    public boolean batchSave(List<HistoryAlarmDataBean> list) {
        List<HistoryAlarmDO> beanList = list.stream().map(item -> {
            HistoryAlarmDO bean = new HistoryAlarmDO();
            bean.setDeviceId(item.getDeviceId());
            bean.setAlarmCodeId(item.getAlarmCodeId());
            bean.setDeviceIndex(item.getDeviceIndex());
            bean.setPointIndex(item.getPointIndex());
            bean.setStartTime(item.getStartTime());
            bean.setEndTime(item.getEndTime());
            // Create and update time are set to the same current time, formatted with
            // DATE_TIME_FORMATTER, the same format selectMaxTime parses.
            bean.setCreateTime(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
            bean.setUpdateTime(bean.getCreateTime());
            return bean;
        }).collect(Collectors.toList());
        // Each row is inserted one by one through the batch helper; the method reports success
        // only when the helper returns a positive count.
        int i = batchUtil.batchUpdateOrInsert(beanList, HistoryAlarmMapper.class, (item, mapper) -> mapper.insert(item));
        return i > 0;
    }

    @Override
    public LocalDateTime selectMaxTime(String deviceId) {
        String timeStr = historyAlarmMapper.selectMaxTime(deviceId);
        // A null result means the device has no stored alarm time; otherwise the string is parsed
        // with the same formatter batchSave writes with.
        return timeStr == null ? null : LocalDateTime.parse(timeStr, DateTimeUtils.DATE_TIME_FORMATTER);
    }

    @Override
    public int deleteByDeviceId(String deviceId) {
        return historyAlarmMapper.deleteByDeviceId(deviceId);
    }

    @Override
    public Boolean exportAlarm(DeviceInfo deviceInfo, String fileId, String taskId, Map<String, ExportRate> rateCache) {
        log.info("Export history alarm csv begin");

        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setDeviceId(deviceInfo.getId());
        searchBean.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        searchBean.setPageNum(1);
        searchBean.setMaxSize(40);
        // The count works like export's, but no condition is set, so every alarm of the device is
        // included.
        int total = historyAlarmMapper.countByCondition(searchBean);
        int pages = PageUtil.calcPages(total, 40);
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.his.alarm");

        Counters.Counter indexCounter = Counters.longCounter();

        String relativePath = "inspection" + File.separator + "export" + File.separator + "history";
        File dir = new File(relativePath);
        // The mkdirs result is only logged; if the directory can't be created, the failure shows
        // up when the file is written.
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            log.info("export historyAlarm mkdirs result is {}", mkdirs);
        }
        // This key marks the task's alarm export for one device in rateCache, and it is removed on
        // both success and failure.
        String key = taskId + "_" + deviceInfo.getId() + "_" + "alarm";
        // The file is named by the caller's fileId and stays on disk after this method returns.
        File file = new File(relativePath, fileId + ".csv");
        try {
            exportHeaderToCsv(file, sheetName);
            if (pages > 0) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file, Boolean.TRUE.booleanValue());
                     OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
                     BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter)) {
                    for (int i = 1; i <= pages; i++) {
                        searchBean.setPageNum(i);
                        List<HistoryAlarmExcelDto> pageData = selectExportPageData(searchBean, indexCounter);
                        appendToCsv(bufferedWriter, pageData);
                        log.debug("Export {} page finished", i);
                    }
                }
            }
            rateCache.remove(key);
        } catch (Exception e) {
            rateCache.remove(key);
            log.error("export history alarm failed", e);
            // Errors are logged and reported as false instead of being thrown.
            return false;
        }
        return true;
    }

}
