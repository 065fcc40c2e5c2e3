/*
 * Runs the alarm step of an inspection task, registered under the bean name
 * "INSPECT_EXECUTE_PREFIX_4". It loads the alarm-group measure points for the task's BMS version
 * and reads each device's real-time values for those points. For each measure point it collects
 * the alarming cell indexes, and it records a device as failed when any point alarms. A status row
 * is written for every device in the task before the alarm rows are batch-inserted; the
 * error-device set shared by handleOneDevice and insertDeviceStatus carries the pass/fail result
 * between them.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectBattCellIndexBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.api.service.MeasurePointService;
import com.talletia.uedm.bms.tool.web.common.enums.MeasurePointGroupGetEnums;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 告警分析
 *
 */
@Service("INSPECT_EXECUTE_PREFIX_4")
public class InspectAlarmAnalyzeServiceImpl implements InspectExecuteService {

    private static final Logger log = LoggerFactory.getLogger(InspectAlarmAnalyzeServiceImpl.class);

    @Autowired
    private RealTimeDataMapper realTimeDataMapper;

    @Autowired
    private MybatisBatchUtil mybatisBatchUtil;

    @Autowired
    private InspectionMapper inspectionMapper;

    @Autowired
    private MeasurePointService measurePointService;

    @Override
    public void analyze(InspectionTaskExecuteInfoBean taskInfo) {
        List<InspectionBattAlarmBean> inspectAlarmList = new ArrayList<>();
        // 任务id
        String taskId = taskInfo.getId();
        // bms 版本
        String bmsVersion = taskInfo.getBmsVersion();
        // 查询出所有的需要查询的告警测点
        MeasurePoint condition = new MeasurePoint();
        condition.setProtocol(bmsVersion);
        condition.setGroupGet(MeasurePointGroupGetEnums.ALARM.getCode());
        List<MeasurePoint> measurePoints = measurePointService.selectMps(condition);
        // The same id list is reused in the real-time query for every device.
        List<String> mpIds = measurePoints.stream().map(MeasurePoint::getId).collect(Collectors.toList());
        // 查询出每个电池最新的测点值
        Set<String> errorDevices = new HashSet<>();
        for (DeviceInfo deviceInfo : taskInfo.getDeviceInfoList()) {
            // 查询出给定测点的测点值
            handleOneDevice(inspectAlarmList, taskId, mpIds, deviceInfo, errorDevices);
        }
        // Statuses are inserted for every device even when no alarm was found, so a task with no
        // alarms still records all devices as passed.
        insertDeviceStatus(taskInfo, taskId, errorDevices);
        // The batch insert is skipped when no device had an alarm.
        if (!CollectionUtils.isEmpty(inspectAlarmList)) {
            // 批量插入
            mybatisBatchUtil.batchUpdateOrInsert(inspectAlarmList, InspectionMapper.class,
                    (item, mapper) -> mapper.insertBattAlarm(item));
        }
    }

    private void insertDeviceStatus(InspectionTaskExecuteInfoBean taskInfo, String taskId, Set<String> errorDevices) {
        List<InspectionDeviceStatusBO> list = new ArrayList<>();
        for (DeviceInfo deviceInfo : taskInfo.getDeviceInfoList()) {
            InspectionDeviceStatusBO bean = new InspectionDeviceStatusBO();
            bean.setTaskId(taskId);
            // The item number 4 matches the suffix of this service's bean name.
            bean.setItem(4);
            bean.setDeviceId(deviceInfo.getId());
            if (errorDevices.contains(deviceInfo.getId())) {
                // 设备异常
                bean.setResult(false);
            } else {
                // 设备正常
                bean.setResult(true);
            }
            list.add(bean);
        }
        // All status rows are inserted in one mapper call.
        inspectionMapper.insertInspectionDeviceStatus(list);
    }

    /**
     * 查询一台设备的测点值
     */
    private void handleOneDevice(List<InspectionBattAlarmBean> inspectAlarmList, String taskId, List<String> mpIds,
                                 DeviceInfo deviceInfo, Set<String> errorDevices) {
        String deviceId = deviceInfo.getId();
        // 查询这台电池有无告警
        Map<String, List<InspectBattCellIndexBean>> mpIdToCellIndexMap = new HashMap<>();
        List<RealTimeData> mppData = realTimeDataMapper.selectByMpIds(mpIds, deviceId);
        for (RealTimeData mpData : mppData) {
            String mpId = mpData.getMpId();
            String val = mpData.getVal();
            if (isAlarm(val)) {
                // 告警
                List<InspectBattCellIndexBean> cellIndexs = mpIdToCellIndexMap.computeIfAbsent(mpId,
                        k -> new ArrayList<>());
                InspectBattCellIndexBean indexBean = new InspectBattCellIndexBean();
                indexBean.setDeviceIndex(mpData.getDeviceIndex());
                indexBean.setPointIndex(mpData.getPointIndex());
                cellIndexs.add(indexBean);
            }
        }
        for (Map.Entry<String, List<InspectBattCellIndexBean>> entry : mpIdToCellIndexMap.entrySet()) {
            String mpId = entry.getKey();
            InspectionBattAlarmBean alarmBean = new InspectionBattAlarmBean();
            alarmBean.setDeviceId(deviceId);
            alarmBean.setMpId(mpId);
            alarmBean.setTaskId(taskId);
            // The collected cell indexes are stored as a JSON array string.
            alarmBean.setCellIndexs(JSON.toJSONString(entry.getValue()));
            inspectAlarmList.add(alarmBean);

            // A device with several alarming points is added once per point, but the set keeps a
            // single entry.
            errorDevices.add(deviceId);
        }
    }

    /**
     * 是否发生告警
     */
    private static boolean isAlarm(String val) {
        boolean result = false;
        // Any non-blank value other than "0" counts as an alarm, so "1" and "0.0" alarm while
        // null, "", " " and "0" do not.
        if (StringUtils.isNotBlank(val) && !"0".equals(val)) {
            result = true;
        }
        return result;
    }

}
