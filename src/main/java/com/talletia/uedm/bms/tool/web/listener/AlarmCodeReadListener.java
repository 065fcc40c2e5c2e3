/*
 * Loads alarm code rows from an Excel read. Each row must pass ExcelImportValid before it is
 * buffered. Every 100 buffered rows go to AlarmCodeService.batchInsert, and the remainder is
 * inserted once EasyExcel reports that the sheet is finished.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmCodeExcelDto;
import com.talletia.uedm.bms.tool.web.api.service.AlarmCodeService;

import java.util.LinkedList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AlarmCodeReadListener implements ReadListener<AlarmCodeExcelDto> {
    public static final int BATCH_COUNT = 100;

    private final AlarmCodeService alarmCodeService;
    private List<AlarmCodeExcelDto> cacheList = new LinkedList<>();

    public AlarmCodeReadListener(AlarmCodeService alarmCodeService) {
        this.alarmCodeService = alarmCodeService;
    }

    @Override
    public void invoke(AlarmCodeExcelDto alarmCodeExcelDto, AnalysisContext analysisContext) {
        log.debug("Parse to a piece of data:{}", alarmCodeExcelDto);
        ExcelImportValid.valid(alarmCodeExcelDto);
        cacheList.add(alarmCodeExcelDto);
        if (cacheList.size() >= BATCH_COUNT) {
            saveData(cacheList);
            // Swapping in a new list, rather than clearing the old one, leaves the list just
            // passed to batchInsert untouched by the rows that follow.
            cacheList = new LinkedList<>();
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // Runs once after the last row; the list is empty here when the row count is a multiple of
        // 100, such as 100 or 300.
        saveData(cacheList);
    }

    private void saveData(List<AlarmCodeExcelDto> cacheList) {
        alarmCodeService.batchInsert(cacheList);
    }

}
