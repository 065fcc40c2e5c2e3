/*
 * Imports alarm suggestion rows from Excel in batches. invoke logs and validates each row, then
 * buffers it, and every full batch of 100 goes to AlarmSuggestionService.batchSave.
 * doAfterAllAnalysed saves the final partial batch after the last row.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.util.ListUtils;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmSuggestionBean;
import com.talletia.uedm.bms.tool.web.api.service.AlarmSuggestionService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AlarmSuggestionListener implements ReadListener<AlarmSuggestionBean> {
    private static final int BATCH_COUNT = 100;
    private List<AlarmSuggestionBean> cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);

    private AlarmSuggestionService alarmSuggestionService;

    public AlarmSuggestionListener(AlarmSuggestionService alarmSuggestionService) {
        this.alarmSuggestionService = alarmSuggestionService;
    }

    @Override
    public void invoke(AlarmSuggestionBean data, AnalysisContext context) {
        log.debug("Parse to a piece of data:{}", data);
        ExcelImportValid.valid(data);
        cachedDataList.add(data);
        if (cachedDataList.size() >= BATCH_COUNT) {
            saveData();
            // A fresh list takes the place of the saved one, so the list handed to batchSave is
            // not filled further by later rows.
            cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Called once after all rows; with 100 rows the only batch was already saved in invoke,
        // and this call passes an empty list.
        saveData();
        log.info("All data parsing completed!");
    }

    private void saveData() {
        alarmSuggestionService.batchSave(cachedDataList);
        log.debug("insertBatch success！");
    }
}
