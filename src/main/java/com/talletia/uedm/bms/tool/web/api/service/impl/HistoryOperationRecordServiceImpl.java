/*
 * Serves history operation records: a paged search with a default sort, a CSV export, a batch
 * insert of incoming operation records, a latest-time lookup, and deletes by device or time range.
 * The export counts matching rows and writes a localized header to a temp file. It then queries
 * pages of 40 and appends escaped rows through one writer, numbering rows with one counter shared
 * across pages, and finally sends the file to the response and deletes it. Times are kept as
 * strings, so insert, max-time lookup and time-range delete all convert through
 * DateTimeUtils.DATE_TIME_FORMATTER.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.bean.OpRecordBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryOperationRecordBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistoryOperationRecordVo;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.HistoryOperationExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.mapper.HistoryOperationRecordMapper;
import com.talletia.uedm.bms.tool.web.api.service.HistoryOperationRecordService;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryOperationRecordServiceImpl implements HistoryOperationRecordService {

    private static final Logger log = LoggerFactory.getLogger(HistoryOperationRecordServiceImpl.class);

    @Autowired
    private HistoryOperationRecordMapper historyOperationRecordMapper;

    @Autowired
    private HttpServletResponse response;

    @Autowired
    private BmsToolConfiguration bmsToolConfiguration;

    @Autowired
    private MybatisBatchUtil batchUtil;

    @Override
    public PageVO<HistoryOperationRecordVo> selectPage(HistorySearchBean searchBean) {
        // With no sort key the search falls back to newest-first on operation time; this default
        // is itself converted to a column name below.
        if (StringUtils.isBlank(searchBean.getSortBy())) {
            // 默认按照操作时间降序排序
            searchBean.setSortBy("opTime");
            searchBean.setOrderVal(OrderEnum.DESC.getCode());
        }
        Integer pageNum = searchBean.getPageNum();
        Integer pageSize = searchBean.getMaxSize();
        // Both page number and page size must be present and at least 1, so pageNum 0 or maxSize
        // null is rejected before any query runs.
        if (pageNum == null || pageSize == null || pageNum < 1 || searchBean.getMaxSize() < 1) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        searchBean.setLanguage(I18nUtils.getRequestLanguage());
        // Turns the camelCase sort key into an underscore column name, so "opTime" becomes
        // "op_time" before the mapper uses it for ordering.
        searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, searchBean.getSortBy()));
        // 使用分页插件
        PageHelper.startPage(pageNum, pageSize);
        List<HistoryOperationRecordVo> list = historyOperationRecordMapper.selectList(searchBean);
        // PageInfo reads the total row count that PageHelper attached to the returned list, not
        // just the size of this page.
        PageInfo<HistoryOperationRecordVo> pageInfo = new PageInfo<>(list);
        return new PageVO<>(pageInfo.getTotal(), list);
    }

    /**
     * 历史操作记录导出
     *
     * @param deviceId  设备id
     * @param condition 模糊查询条件
     * @param response  response
     */
    @Override
    public void export(String deviceId, String condition, HttpServletResponse response) {
        log.info("Export history operation csv begin");
        // 计时开始
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setCondition(condition);
        searchBean.setDeviceId(deviceId);
        searchBean.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        // 计算总页数
        searchBean.setPageNum(1);
        // The page size 40 appears here, in calcPages and in selectExportPageData's start index;
        // all three must stay equal or pages would overlap or leave gaps.
        searchBean.setMaxSize(40);
        int total = historyOperationRecordMapper.countByCondition(searchBean);
        int pages = PageUtil.calcPages(total, 40);

        // sheet名称（历史操作）
        String sheetName = I18nUtil.getI18n("excel.operation.export.module.his.operation");
        // 序号计数器
        Counters.Counter indexCounter = Counters.longCounter();
        // The file sits under the relative "temp" directory, and the random UUID keeps concurrent
        // exports from writing to the same file.
        File file = new File("temp" + File.separator + "temp-file-history-operation-" + UUID.randomUUID() + ".csv");
        try {
            // 写入标题
            exportHeaderToCsv(file, sheetName);
            // When nothing matches, no page loop runs and the download holds only the header.
            if (pages > 0) {
                // 分批查询数据，并写入到临时文件中，减少内存占用
                try (
                        FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
                        BufferedWriter writer = new BufferedWriter(outputStreamWriter)
                ) {
                    // 写数据（分批查询，写入到临时文件中）
                    for (int i = 1; i <= pages; i++) {
                        // 查询一页数据
                        searchBean.setPageNum(i);
                        // The same counter is passed for every page, so numbering continues across
                        // pages: with 40 rows on page 1, page 2 starts at 41.
                        List<HistoryOperationExcelDto> list = selectExportPageData(searchBean, indexCounter);
                        // 追加到文件后
                        appendToCsv(writer, list);
                        log.debug("Export {} page finished", i);
                    }
                }
            }
            String time = LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER_1);
            String downFileName = sheetName + "-(" + time + ").csv";
            // 下载csv文件
            FileDownloadUtil.downloadCSV(response, file, downFileName);
        } catch (Exception e) {
            // Any failure while writing or downloading is rethrown as a FAILED business error, so
            // the completion log below is skipped.
            throw new BusinessException(StatusCode.FAILED, e);
        } finally {
            // The temp file is removed whether the download succeeded or failed.
            FileUtils.deleteQuietly(file);
        }

        stopWatch.stop();
        log.info("Export history operation csv finished, cost: {}ms, total: {}", stopWatch.getTime(), indexCounter.get());
    }

    private void exportHeaderToCsv(File file, String sheetName) {
        // A Chinese locale gets the header from HistoryOperationExcelDto, and every other locale
        // gets it from the nested English variant.
        if (Locale.CHINA.equals(I18nUtil.getLanguage())) {
            ExcelUtils.exportSingleCsv(file, sheetName, Collections.EMPTY_LIST, HistoryOperationExcelDto.class);
        } else {
            ExcelUtils.exportSingleCsv(file, sheetName, Collections.EMPTY_LIST, HistoryOperationExcelDto.HistoryOperationExcelDtoEn.class);
        }
    }

    /**
     * 导出分页查询部分数据
     *
     * @param searchBean 查询参数
     * @param counter 数据计数器
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.controller.excel.HistoryOperationExcelDto>
     */
    private List<HistoryOperationExcelDto> selectExportPageData(HistorySearchBean searchBean, Counters.Counter counter) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // Paging for export is done by an explicit start index computed from the page number, not
        // through PageHelper.
        searchBean.setStartIndex(PageUtil.calcStartIndex(searchBean.getPageNum(), 40));
        List<HistoryOperationExcelDto> list = historyOperationRecordMapper.selectExportList(searchBean);
        stopWatch.stop();
        for (HistoryOperationExcelDto row : list) {
            // 设置序号
            counter.increment();
            // The counter is incremented before it is read, so the first exported row is numbered
            // 1.
            row.setIndex(String.valueOf(counter.get()));
        }
        log.debug("Export data：size:{}, cost:{}ms, counter:{}", list.size(), stopWatch.getTime(), counter.get());
        return list;
    }

    private void appendToCsv(BufferedWriter writer, List<HistoryOperationExcelDto> list) throws Exception {
        for (HistoryOperationExcelDto item : list) {
            // Each row is written as index, name, operation info and operation time, in that fixed
            // order.
            StringJoiner row = new StringJoiner(",");
            addNotNullString(row, item.getIndex());
            addNotNullString(row, item.getName());
            addNotNullString(row, item.getOpInfo());
            addNotNullString(row, item.getOpTime());

            writer.write(row.toString());
            writer.newLine();
        }
        // Flushing after each page pushes that page's rows to the file before the next query.
        writer.flush();
    }

    public void addNotNullString(StringJoiner joiner, String val) {
        // Null becomes an empty field; other values are CSV-escaped, so a,b is written as "a,b"
        // with embedded quotes doubled.
        joiner.add(val == null ? "" : StringEscapeUtils.escapeCsv(val));
    }


    /**
     * 历史操作记录批量插入
     *
     * @param results 历史操作记录
     */
    @Override
    public void batchInsert(List<OpRecordBean> results) {
        List<HistoryOperationRecordBean> list = results.stream().map(item -> {
            HistoryOperationRecordBean data = new HistoryOperationRecordBean();
            data.setDeviceId(item.getDeviceId());
            data.setOpCodeId(item.getOpCodeId());
            data.setOpInfo(item.getOpInfo());
            data.setOpTime(item.getOpTime());
            // Create time and update time get the same formatted current time.
            data.setCreateTime(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
            data.setUpdateTime(data.getCreateTime());
            return data;
        }).collect(Collectors.toList());
        // 批量新增
        batchUtil.batchUpdateOrInsert(list, HistoryOperationRecordMapper.class, (item, mapper)-> mapper.insert(item));
    }

    /**
     * 获取历史操作记录表中当前设备最大时间
     *
     * @param deviceId 设备id
     * @return java.time.LocalDateTime
     */
    @Override
    public LocalDateTime selectMaxTime(String deviceId) {
        String timeStr = historyOperationRecordMapper.selectMaxTime(deviceId);
        // Returns null when the mapper finds no time for the device; otherwise it parses with the
        // same formatter used when inserting.
        return timeStr == null ? null : LocalDateTime.parse(timeStr, DateTimeUtils.DATE_TIME_FORMATTER);
    }

    /**
     * 根据设备id删除历史操作记录
     *
     * @param deviceId 设备id
     * @return int 删除数量
     */
    @Override
    public int deleteByDevice(String deviceId) {
        return historyOperationRecordMapper.deleteByDevice(deviceId);
    }

    /**
     * 根据时间范围删除历史操作记录
     *
     * @param start 起始时间
     * @param end 截止时间
     * @return int 删除数量
     */
    @Override
    public int deleteByTime(LocalDateTime start, LocalDateTime end) {
        // A null bound is passed to the mapper as null rather than as a formatted string.
        String startTime = start == null ? null : start.format(DateTimeUtils.DATE_TIME_FORMATTER);
        String endTime = end == null ? null : end.format(DateTimeUtils.DATE_TIME_FORMATTER);
        return historyOperationRecordMapper.deleteByTime(startTime, endTime);
    }

}
