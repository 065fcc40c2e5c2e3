/*
 * Imports measure point rows from Excel. invoke validates and buffers each row and flushes every
 * 100 rows. doAfterAllAnalysed flushes the remainder. Before each batch goes to
 * MeasurePointService.batchInsert, saveData stamps every row with create and update times.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.util.ListUtils;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ImportExcelBean;
import com.talletia.uedm.bms.tool.web.api.service.MeasurePointService;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ImportExcelBeanListener implements ReadListener<ImportExcelBean> {
    private static final int BATCH_COUNT = 100;
    private List<ImportExcelBean> cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);

    private MeasurePointService measurePointService;

    public ImportExcelBeanListener(MeasurePointService measurePointService) {
        this.measurePointService = measurePointService;
    }

    @Override
    public void invoke(ImportExcelBean data, AnalysisContext context) {
        log.debug("Parse to a piece of data:{}", data);
        ExcelImportValid.valid(data);
        cachedDataList.add(data);
        if (cachedDataList.size() >= BATCH_COUNT) {
            saveData();
            // A fresh list replaces the flushed one, so the rows just passed to batchInsert are
            // not mixed with the next batch.
            cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        saveData();
        log.info("All data parsing completed!");
    }

    private void saveData() {
        // The times are set when the batch is saved, not when the row is parsed, so rows in
        // different batches carry different times.
        for (ImportExcelBean importExcelBean : cachedDataList) {
            // getCurrentTime is called once per row, so rows in the same batch may still differ if
            // the clock moves during the loop.
            importExcelBean.setCreateTime(DateTimeUtils.getCurrentTime());
            // Copying createTime makes the two times equal on each row, even if the clock moves
            // between calls.
            importExcelBean.setUpdateTime(importExcelBean.getCreateTime());
        }
        measurePointService.batchInsert(cachedDataList);
    }
}
