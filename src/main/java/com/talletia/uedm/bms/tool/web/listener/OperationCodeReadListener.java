/*
 * Imports operation code rows from Excel. invoke validates and buffers each row and flushes every
 * 100. doAfterAllAnalysed flushes the rest. saveData turns each Excel DTO into an
 * OperationCodeBean before calling OperationCodeService.batchInsert, so the service only sees
 * beans.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.talletia.uedm.bms.tool.web.annotation.ExcelImportValid;
import com.talletia.uedm.bms.tool.web.api.bean.OperationCodeBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.OperationCodeExcelDto;
import com.talletia.uedm.bms.tool.web.api.service.OperationCodeService;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;

@Slf4j
public class OperationCodeReadListener implements ReadListener<OperationCodeExcelDto> {
    public static final int BATCH_COUNT = 100;

    private final OperationCodeService operationCodeService;
    private List<OperationCodeExcelDto> cacheList = new LinkedList<>();

    public OperationCodeReadListener(OperationCodeService operationCodeService) {
        this.operationCodeService = operationCodeService;
    }

    @Override
    public void invoke(OperationCodeExcelDto item, AnalysisContext analysisContext) {
        ExcelImportValid.valid(item);
        cacheList.add(item);
        if (cacheList.size() >= BATCH_COUNT) {
            saveData(cacheList);
            // Starting a new list keeps the list already converted and inserted apart from the
            // next batch.
            cacheList = new LinkedList<>();
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // Runs once after the last row; with 40 rows, nothing was inserted from invoke and all 40
        // are converted here.
        saveData(cacheList);
    }

    private void saveData(List<OperationCodeExcelDto> list) {
        // The stream keeps the row order of the list, so beans reach batchInsert in the order the
        // rows were read.
        List<OperationCodeBean> beanList = list.stream().map(item -> {
            OperationCodeBean bean = new OperationCodeBean();
            // Spring's copyProperties copies only properties with matching names and assignable
            // types; bean properties with no matching DTO getter keep their default values.
            BeanUtils.copyProperties(item, bean);
            return bean;
        }).collect(Collectors.toList());
        operationCodeService.batchInsert(beanList);
    }

}
