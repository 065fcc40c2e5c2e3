/*
 * Imports upgrade parameter reset template rows from Excel. invoke validates each row and buffers
 * it, and hands each batch of 100 to UpgradeParamResetTplService.batchSave. doAfterAllAnalysed
 * saves the remainder once EasyExcel has read the last row.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeParamResetTplBean;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeParamResetTplService;

import java.util.LinkedList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpgradeParamResetListener implements ReadListener<UpgradeParamResetTplBean> {
    public static final int BATCH_COUNT = 100;

    private UpgradeParamResetTplService upgradeParamResetTplService;

    private List<UpgradeParamResetTplBean> cacheList = new LinkedList<>();

    public UpgradeParamResetListener(UpgradeParamResetTplService upgradeParamResetTplService) {
        this.upgradeParamResetTplService = upgradeParamResetTplService;
    }

    @Override
    public void invoke(UpgradeParamResetTplBean upgradeParamResetTplBean, AnalysisContext analysisContext) {
        log.debug("Parse to a piece of data:{}", upgradeParamResetTplBean);
        // Validation runs before buffering; if it throws, the row is not added and earlier batches
        // have already been saved.
        ExcelImportValid.valid(upgradeParamResetTplBean);
        cacheList.add(upgradeParamResetTplBean);
        if (cacheList.size() >= BATCH_COUNT) {
            saveData(cacheList);
            // A new list replaces the saved one so the batch handed to batchSave is not extended
            // by rows read afterwards.
            cacheList = new LinkedList<>();
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // For 230 rows, two batches of 100 were saved from invoke and the last 30 are saved here;
        // for exactly 200, this passes an empty list.
        saveData(cacheList);
    }

    private void saveData(List<UpgradeParamResetTplBean> cacheList) {
        upgradeParamResetTplService.batchSave(cacheList);
    }
}
