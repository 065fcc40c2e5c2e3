/*
 * Collects snapshot rows from Excel in memory instead of persisting them. invoke keeps only rows
 * whose date is not blank. When the read ends, doAfterAllAnalysed copies each kept row's date into
 * createTime. Callers should read getList after the read finishes, so that createTime has been
 * filled.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.read.listener.ReadListener;
import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.web.api.controller.excel.SnapshotExcelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public class SnapshotExcelBeanListener implements ReadListener<SnapshotExcelBean> {

    private List<SnapshotExcelBean> list = new ArrayList<>();

    @Override
    public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
        // Delegates to the default head handling, so header rows are processed as if this method
        // were absent.
        ReadListener.super.invokeHead(headMap, context);
    }

    @Override
    public void invoke(SnapshotExcelBean data, AnalysisContext context) {
        log.debug("Parse to a piece of data:{}", JSON.toJSONString(data));
        // Rows that are null or have an empty or whitespace-only date are dropped, so blank
        // trailing lines in the sheet do not end up in the list.
        if(data != null && StringUtils.isNotBlank(data.getDate())) {
            list.add(data);
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        dealData();
        log.info("All data parsing completed!");
    }

    private void dealData() {
        log.debug("data szie ={}，start dealData ！",list.size());
        for(SnapshotExcelBean bean :list) {
            // createTime receives the same value as date; for a row with date set, both fields
            // hold that value after the read.
            bean.setCreateTime(bean.getDate());
        }
    }
    /**
     * Returns the internal list itself, so changes made by the caller affect the listener's list.
     */
    public List<SnapshotExcelBean> getList() {
        return list;
    }
}
