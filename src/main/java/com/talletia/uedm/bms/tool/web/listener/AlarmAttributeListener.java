/*
 * Imports alarm attribute rows from Excel through EasyExcel's ReadListener callbacks. invoke
 * validates each row and adds it to a buffer, and passes the buffer to
 * AlarmAttributeService.batchSave each time it holds 100 rows. doAfterAllAnalysed passes whatever
 * is left once the sheet has been read.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.util.ListUtils;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeBean;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AlarmAttributeListener implements ReadListener<AlarmAttributeBean> {
    private static final int BATCH_COUNT = 100;
    private List<AlarmAttributeBean> cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);

    private AlarmAttributeService alarmAttributeService;

    public AlarmAttributeListener(AlarmAttributeService alarmAttributeService) {
        this.alarmAttributeService = alarmAttributeService;
    }

    @Override
    public void invoke(AlarmAttributeBean data, AnalysisContext context) {
        log.debug("Parse to a piece of data:{}", data);
        ExcelImportValid.valid(data);
        cachedDataList.add(data);
        // With 250 rows, batches of 100 and 100 are saved here and the last 50 in
        // doAfterAllAnalysed; with exactly 200 rows, that final call receives an empty list.
        if (cachedDataList.size() >= BATCH_COUNT) {
            saveData();
            // A new list replaces the saved one instead of clearing it, so the list already given
            // to batchSave is not changed by later rows.
            cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        saveData();
        log.info("All data parsing completed!");
    }

    private void saveData() {
        alarmAttributeService.batchSave(cachedDataList);
        log.debug("insertBatch success！");
    }
}
