/*
 * Prepares the algorithm-inspection check data. init builds six configuration rows, all under
 * inspection item 3, and inserts them in one batch. It then marks tasks as stopped, stamped with
 * the current time. Each helper appends one row whose parameter id, standard and suggestion come
 * from InspectionBatteryParaEnum names. The rows are inserted in the fixed order BMS, cycle,
 * external, master, cell, SOC. Whether repeated calls create duplicate rows depends on the mapper.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.InspectionItemConfigBean;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.common.enums.InspectionBatteryParaEnum;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 算法巡检 校验数据初始化
 *
 */
@Service
public class InspectInitRunnerServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(InspectInitRunnerServiceImpl.class);

    @Resource
    private InspectionMapper inspectionMapper;

    /**
     * The helpers only append to the shared list. The database is touched twice: one batch insert
     * of all six rows, then one status update.
     */
    public void init() {
        List<InspectionItemConfigBean> list = new ArrayList<>();
        addBMS(list);
        addCycle(list);
        addExternal(list);
        addMaster(list);
        addCell(list);
        addSOC(list);
        inspectionMapper.insertInspectionItemConfig(list);

        // 将任务状态更新为停止
        String currentTime = DateTimeUtils.getCurrentTime();
        // Runs after the config insert. It passes the current time so the mapper can stamp the
        // stopped tasks.
        inspectionMapper.updateTaskStatusStop(currentTime);
    }

    /**
     * Each add method follows the same pattern, pairing a parameter id with its matching standard
     * and suggestion text. Adding a new parameter means adding all three enum entries and calling
     * the new helper from init.
     */
    private void addSOC(List<InspectionItemConfigBean> list) {
        InspectionItemConfigBean soc = new InspectionItemConfigBean();
        // All six rows use inspection item 3, so every configured parameter belongs to that one
        // item.
        soc.setInspectionItem(3);
        soc.setParameterId(InspectionBatteryParaEnum.SOC.getName());
        soc.setStandard(InspectionBatteryParaEnum.SOC_PARAMETER_STANDARD.getName());
        soc.setSuggestion(InspectionBatteryParaEnum.SOC_PARAMETER_SUGGESTION.getName());
        list.add(soc);
    }

    private void addCell(List<InspectionItemConfigBean> list) {
        InspectionItemConfigBean cell = new InspectionItemConfigBean();
        cell.setInspectionItem(3);
        cell.setParameterId(InspectionBatteryParaEnum.CELL.getName());
        cell.setStandard(InspectionBatteryParaEnum.CELL_PARAMETER_STANDARD.getName());
        cell.setSuggestion(InspectionBatteryParaEnum.CELL_PARAMETER_SUGGESTION.getName());
        list.add(cell);
    }

    private void addMaster(List<InspectionItemConfigBean> list) {
        InspectionItemConfigBean master = new InspectionItemConfigBean();
        master.setInspectionItem(3);
        master.setParameterId(InspectionBatteryParaEnum.MASTER.getName());
        master.setStandard(InspectionBatteryParaEnum.MASTER_PARAMETER_STANDARD.getName());
        master.setSuggestion(InspectionBatteryParaEnum.MASTER_PARAMETER_SUGGESTION.getName());
        list.add(master);
    }

    private void addExternal(List<InspectionItemConfigBean> list) {
        InspectionItemConfigBean external = new InspectionItemConfigBean();
        external.setInspectionItem(3);
        external.setParameterId(InspectionBatteryParaEnum.EXTERNAL.getName());
        external.setStandard(InspectionBatteryParaEnum.EXTERNAL_PARAMETER_STANDARD.getName());
        external.setSuggestion(InspectionBatteryParaEnum.EXTERNAL_PARAMETER_SUGGESTION.getName());
        list.add(external);
    }

    private void addCycle(List<InspectionItemConfigBean> list) {
        InspectionItemConfigBean cycle = new InspectionItemConfigBean();
        cycle.setInspectionItem(3);
        cycle.setParameterId(InspectionBatteryParaEnum.CYCLE.getName());
        cycle.setStandard(InspectionBatteryParaEnum.CYCLE_PARAMETER_STANDARD.getName());
        cycle.setSuggestion(InspectionBatteryParaEnum.CYCLE_PARAMETER_SUGGESTION.getName());
        list.add(cycle);
    }

    private void addBMS(List<InspectionItemConfigBean> list) {
        InspectionItemConfigBean bms = new InspectionItemConfigBean();
        bms.setInspectionItem(3);
        bms.setParameterId(InspectionBatteryParaEnum.BMS.getName());
        bms.setStandard(InspectionBatteryParaEnum.BMS_PARAMETER_STANDARD.getName());
        bms.setSuggestion(InspectionBatteryParaEnum.BMS_PARAMETER_SUGGESTION.getName());
        list.add(bms);
    }
}
