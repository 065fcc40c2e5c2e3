/*
 * Reads alarm configuration rows from Excel, checks each with ExcelImportValid and buffers it. The
 * buffer goes to AlarmConfigService.batchInsert whenever it reaches 100 rows, and the rest follows
 * when EasyExcel ends the read.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmConfigExcelDto;
import com.talletia.uedm.bms.tool.web.api.service.AlarmConfigService;

import java.util.LinkedList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AlarmConfigReadListener implements ReadListener<AlarmConfigExcelDto> {
    public static final int BATCH_COUNT = 100;

    private final AlarmConfigService alarmConfigService;
    private List<AlarmConfigExcelDto> cacheList = new LinkedList<>();

    public AlarmConfigReadListener(AlarmConfigService alarmConfigService) {
        this.alarmConfigService = alarmConfigService;
    }

    @Override
    public void invoke(AlarmConfigExcelDto alarmCodeExcelDto, AnalysisContext analysisContext) {
        log.debug("Parse to a piece of data:{}", alarmCodeExcelDto);
        // If this check throws, EasyExcel's default onException rethrows it, so the row and all
        // later rows are never buffered, while batches inserted earlier stay inserted.
        ExcelImportValid.valid(alarmCodeExcelDto);
        cacheList.add(alarmCodeExcelDto);
        if (cacheList.size() >= BATCH_COUNT) {
            saveData(cacheList);
            cacheList = new LinkedList<>();
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // Flushes the tail; for 130 rows, one batch of 100 was inserted from invoke and the
        // remaining 30 go here.
        saveData(cacheList);
    }

    private void saveData(List<AlarmConfigExcelDto> cacheList) {
        alarmConfigService.batchInsert(cacheList);
    }

}
