/*
 * Reads inspection standard template rows from Excel through EasyExcel callbacks. Each row is
 * validated with ExcelImportValid and buffered. Batches of 100 go to
 * InspectStandardService.batchSave from invoke, and the remaining rows are saved by
 * doAfterAllAnalysed when the sheet is done.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.util.ListUtils;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardTemplateBean;
import com.talletia.uedm.bms.tool.web.api.service.InspectStandardService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * 巡检标准 excel 导入解析
 */
@Slf4j
public class InspectStandardListener implements ReadListener<InspectStandardTemplateBean> {

    private static final int BATCH_COUNT = 100;
    private List<InspectStandardTemplateBean> cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);

    private InspectStandardService inspectStandardService;

    public InspectStandardListener(InspectStandardService inspectStandardService) {
        this.inspectStandardService = inspectStandardService;
    }


    @Override
    public void invoke(InspectStandardTemplateBean data, AnalysisContext context) {
        log.debug("Parse to a piece of data:{}", data);
        ExcelImportValid.valid(data);
        cachedDataList.add(data);
        // The batch threshold uses >=, so the buffer is saved as soon as it holds 100 rows and
        // never grows past that.
        if (cachedDataList.size() >= BATCH_COUNT) {
            saveData();
            // A new list replaces the saved one rather than clearing it, so later rows do not
            // change the list handed to batchSave.
            cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Saves the final partial batch; with 7 rows in total, nothing was saved in invoke and all
        // 7 go here.
        saveData();
        log.info("All data parsing completed!");
    }

    private void saveData() {
        inspectStandardService.batchSave(cachedDataList);
    }
}
