/*
 * Imports measure point permission rows from Excel in batches of up to 100. Each row is validated
 * before buffering. Full batches, and then the final remainder when EasyExcel finishes the sheet,
 * go to ParamSettingService.batchSave.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.excel.util.ListUtils;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.controller.excel.MpPermissionBean;
import com.talletia.uedm.bms.tool.web.api.service.ParamSettingService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MpPermissionListener implements ReadListener<MpPermissionBean> {
    private static final int BATCH_COUNT = 100;
    private List<MpPermissionBean> cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);

    private ParamSettingService paramSettingService;

    public MpPermissionListener(ParamSettingService paramSettingService) {
        this.paramSettingService = paramSettingService;
    }

    @Override
    public void invoke(MpPermissionBean data, AnalysisContext context) {
        log.debug("Parse to a piece of data:{}", data);
        // If validation throws, the default ReadListener.onException rethrows it and the read
        // stops, so batches saved before this row remain saved.
        ExcelImportValid.valid(data);
        cachedDataList.add(data);
        if (cachedDataList.size() >= BATCH_COUNT) {
            saveData();
            cachedDataList = ListUtils.newArrayListWithExpectedSize(BATCH_COUNT);
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // Receives an empty list when the row count is an exact multiple of 100, because every
        // full batch was already saved from invoke.
        saveData();
        log.info("All data parsing completed!");
    }

    private void saveData() {
        paramSettingService.batchSave(cachedDataList);
    }
}
