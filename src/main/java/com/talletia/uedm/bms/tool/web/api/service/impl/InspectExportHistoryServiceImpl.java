/*
 * Runs inspection item 6 by re-reading and exporting stored history for each device whose item 4
 * check is recorded as failed. For each such device it seeds a rate cache entry, clears the
 * device's stored history, downloads history data and alarms again, and exports both to CSV files.
 * Each export records a result row and a file record. The pass/fail rows are inserted together,
 * then "6" is added to the task's progress list. The shared startTime field is set by addToCache
 * and read by both export steps, so addToCache must run before export for each device.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.HistoryDownloadTask;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.constant.BmsType;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.p1104.P1104Command;
import com.talletia.uedm.bms.tool.protocol.p1363.P1363Command;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.ExportRate;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionXlsExportResultBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.service.HistoryAlarmService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.common.enums.InspectStatusEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.I18nUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("INSPECT_EXECUTE_PREFIX_6")
public class InspectExportHistoryServiceImpl implements InspectExecuteService {
    private static final Logger log = LoggerFactory.getLogger(InspectExportHistoryServiceImpl.class);

    /**
     * Start time of the device currently being exported. addToCache overwrites it for each device,
     * and it is copied into both of that device's export result rows.
     */
    private String startTime;
    /**
     * 导出历史数据的天数
     */
    @Value("${bms-tool.export.days}")
    private Integer day;
    /**
     * 导出率缓存
     */
    private Map<String, ExportRate> rateCache = new HashMap<>();

    @Autowired
    private HistoryAlarmService historyAlarmService;
    @Autowired
    private HistoryDataService historyDataService;


    @Autowired
    private InspectionMapper inspectionMapper;
    @Autowired
    private FileServiceImpl fileService;
    @Autowired
    private BmsService bmsService;


    @Override
    public void analyze(InspectionTaskExecuteInfoBean taskInfo) {
        analyzeHistory(taskInfo);
    }


    /**
     * Only devices with an existing, failed item 4 row are processed. Any exception, including
     * ones thrown by updateProgress, ends the whole run through handleExces, which clears the
     * task's cache entries and marks it stopped.
     */
    public void analyzeHistory(InspectionTaskExecuteInfoBean taskInfo) {
        try {
            List<InspectionDeviceStatusBO> boList = new ArrayList<>();
            for (DeviceInfo deviceInfo : taskInfo.getDeviceInfoList()) {
                InspectionDeviceStatusBO statusBO = inspectionMapper.findDeviceStatusByCondition(taskInfo.getId(), 4, deviceInfo.getId());
                // 仅处理检查项4已有记录且结果为失败的设备
                if (statusBO == null || statusBO.getResult()) {
                    continue;
                }

                // Must come before the export so that startTime and the rate entries exist when
                // the export services receive rateCache.
                addToCache(taskInfo.getId(), deviceInfo.getId());
                updateHistoryData(deviceInfo);
                // Status is read again after the download because the task can change state
                // meanwhile. If it is no longer INSPECTING, the method returns without inserting
                // the rows gathered so far and without updating progress.
                String status = inspectionMapper.selectStatus(taskInfo.getId());
                if (!InspectStatusEnum.INSPECTING.getValue().equals(status)) {
                    return;
                }
                InspectionDeviceStatusBO bo = export(deviceInfo, taskInfo.getId());
                boList.add(bo);
            }
            // A batch insert is issued only for a non-empty list. Progress below is still updated
            // when no device qualified.
            if (boList.size() > 0) {
                inspectionMapper.insertInspectionDeviceStatus(boList);
            }
            updateProgress(taskInfo.getId());
        } catch (Exception e) {
            log.error("", e);
            handleExces(taskInfo.getId());
        }
    }

    /**
     * The device-side history and the stored history rows are reset and deleted before
     * downloading, so the later export sees only freshly fetched records. Both tasks are invoked
     * directly with run(), data first and then alarms, before the method returns.
     */
    private void updateHistoryData(DeviceInfo deviceInfo) throws Exception {
        String deviceId = deviceInfo.getId();
        bmsService.resetHistoryData(deviceId);
        bmsService.resetHistoryAlarm(deviceId);
        historyDataService.deleteByDevice(deviceId);
        historyAlarmService.deleteByDeviceId(deviceId);
        HistoryDownloadTask dataTask = new HistoryDownloadTask(buildDeviceInf(deviceInfo), getHistoryDataCommand(deviceInfo.getBmsVersion()));
        HistoryDownloadTask alarmTask = new HistoryDownloadTask(buildDeviceInf(deviceInfo), getHistoryAlarmCommand(deviceInfo.getBmsVersion()));
        dataTask.run();
        alarmTask.run();
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric address. That exception
     * reaches analyzeHistory's catch and stops the task.
     */
    private DeviceInf buildDeviceInf(DeviceInfo deviceInfo) {
        DeviceInf deviceInf = new DeviceInf();
        deviceInf.setBmsVersion(BmsVersion.valOf(deviceInfo.getBmsVersion()));
        deviceInf.setBmsType(BmsType.valueOf(deviceInfo.getBmsType()));
        deviceInf.setSerialPort(deviceInfo.getChannelNum());
        deviceInf.setAddress(Integer.parseInt(deviceInfo.getAddress()));
        deviceInf.setDeviceId(deviceInfo.getId());
        return deviceInf;
    }

    /**
     * Only the R311 version string selects the P1104 command. Every other value, including null,
     * gets the P1363 command, because equals is called on the constant.
     */
    public Command getHistoryDataCommand(String bmsVersion) {
        if (BmsVersion.R311.getVersion().equals(bmsVersion)) {
            return P1104Command.GET_HISTORY_DATA_F231;
        }
        return P1363Command.GET_HISTORY_DATA;
    }

    public Command getHistoryAlarmCommand(String bmsVersion) {
        if (BmsVersion.R311.getVersion().equals(bmsVersion)) {
            return P1104Command.GET_ALARM_HISTORY_F231;
        }
        return P1363Command.GET_HISTORY_ALARM;
    }

    /**
     * Both exports always run, even when the alarm export fails. The item 6 result is true only
     * when both report success.
     */
    public InspectionDeviceStatusBO export(DeviceInfo deviceInfo, String taskId) {
        Boolean res1 = exportAlarm(deviceInfo, taskId);
        Boolean res2 = exportData(deviceInfo, taskId, day);
        InspectionDeviceStatusBO bo = new InspectionDeviceStatusBO();
        bo.setDeviceId(deviceInfo.getId());
        bo.setItem(6);
        bo.setTaskId(taskId);
        bo.setResult(res1 && res2);
        return bo;
    }

    /**
     * A random UUID names the file. The result row stores it with ".csv" appended, while
     * fileInfoInsert receives the bare id and appends ".csv" itself, so both records end up with
     * the same file id.
     */
    private Boolean exportAlarm(DeviceInfo deviceInfo, String taskId) {
        String fileId = UUID.randomUUID().toString();
        Boolean res = historyAlarmService.exportAlarm(deviceInfo, fileId, taskId, rateCache);
        InspectionXlsExportResultBean bean = new InspectionXlsExportResultBean();
        bean.setFileId(fileId + ".csv");
        bean.setFileName("{\"zh-CN\":\"\u5386\u53f2\u544a\u8b66\", \"en-US\":\"Historic Alarm\"}");
        bean.setDeviceId(deviceInfo.getId());
        bean.setTaskId(taskId);
        bean.setStatus(res ? "success" : "fail");
        bean.setType("history");
        // The file name is built from the en-US entry of the localized name map, here "Historic
        // Alarm", plus the current time.
        bean.setXlsName(createXlsName(I18nUtils.getMapFieldByLanguage("{\"zh-CN\":\"\u5386\u53f2\u544a\u8b66\", \"en-US\":\"Historic Alarm\"}", "en-US")));
        bean.setStartTime(startTime);
        bean.setEndTime(DateTimeUtils.getCurrentTime());
        inspectionMapper.insertOrUpdateRealTimeData(bean);
        //  插入文件记录表
        fileInfoInsert(fileId, bean.getXlsName());
        return res;
    }

    /**
     * Follows the same steps as exportAlarm. The only difference is that the number of days to
     * export comes from the bms-tool.export.days setting.
     */
    private Boolean exportData(DeviceInfo deviceInfo, String taskId, Integer daycount) {
        String fileId = UUID.randomUUID().toString();
        Boolean res = historyDataService.exportData(deviceInfo, fileId, taskId, rateCache, daycount);
        InspectionXlsExportResultBean bean = new InspectionXlsExportResultBean();
        bean.setFileId(fileId + ".csv");
        bean.setFileName("{\"zh-CN\":\"\u5386\u53f2\u6570\u636e\", \"en-US\":\"Historic Data\"}");
        bean.setDeviceId(deviceInfo.getId());
        bean.setTaskId(taskId);
        bean.setStatus(res ? "success" : "fail");
        bean.setType("history");
        bean.setXlsName(createXlsName(I18nUtils.getMapFieldByLanguage("{\"zh-CN\":\"\u5386\u53f2\u6570\u636e\", \"en-US\":\"Historic Data\"}", "en-US")));
        bean.setStartTime(startTime);
        bean.setEndTime(DateTimeUtils.getCurrentTime());
        inspectionMapper.insertOrUpdateRealTimeData(bean);
        //  插入文件记录表
        fileInfoInsert(fileId, bean.getXlsName());
        return res;
    }

    /**
     * Spaces, hyphens and colons all become underscores. For example, "Historic Data" plus a time
     * containing a space and colons becomes "Historic_Data_" followed by the time with every
     * separator replaced, ending in ".csv".
     */
    private String createXlsName(String name) {
        String time = DateTimeUtils.getCurrentTime();
        String xlsName = name + "_" + time + ".csv";
        return xlsName.replace(" ", "_").replace("-", "_").replace(":", "_");
    }

    /**
     * The path is relative, "inspection/export/history/<id>.csv", joined with the platform's
     * File.separator.
     */
    public void fileInfoInsert(String fileId, String fileName) {
        FileInfoVo fileInfoVo = new FileInfoVo();
        fileInfoVo.setFileId(fileId + ".csv");
        fileInfoVo.setFileName(fileName);
        fileInfoVo.setFilePath("inspection" + File.separator + "export" + File.separator + "history" + File.separator + fileId + ".csv");
        fileInfoVo.setFileSuffix(".csv");
        fileService.fileInfoInsert(fileInfoVo);
    }


    /**
     * Progress is a JSON array of item numbers stored as strings. If "6" is already present, the
     * item is treated as run twice: the task is set to STOPED and a BusinessException is thrown.
     */
    public void updateProgress(String taskId) {
        String progress = inspectionMapper.selectPogressById(taskId);
        List<String> progressList = JSON.parseArray(progress, String.class);
        if (progressList.contains(String.valueOf(6))) {
            log.error("InspectExportHistoryServiceImpl inspectionItemTask index {} process already exists！", 6);
            String currentTime = DateTimeUtils.getCurrentTime();
            inspectionMapper.updateTaskStatus(taskId, InspectStatusEnum.STOPED.getValue(), currentTime);
            // The exception propagates into analyzeHistory's catch, which sets the task to STOPED
            // again through handleExces.
            throw new BusinessException(StatusCode.FAILED);
        }
        progressList.add(String.valueOf(6));
        inspectionMapper.updateTaskProgress(taskId, JSON.toJSONString(progressList));

        InspectionTaskBean inspectionTaskBean = inspectionMapper.selectById(taskId);
        String inspectionItem = inspectionTaskBean.getInspectionItem();
        List<String> inspectionItemList = JSON.parseArray(inspectionItem, String.class);

        // An empty or missing item list for the task is rejected as illegal parameters after the
        // progress has already been saved.
        if (null == inspectionItemList || inspectionItemList.size() == 0) {
            log.error("InspectionTaskServiceImpl inspectionItemList is null!");
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        // Both lists must contain each other's elements. For example, items ["4","6"] with
        // progress ["4","6"] mark the task COMPLETED, while progress ["6"] alone leaves the status
        // unchanged.
        if (inspectionItemList.containsAll(progressList) && progressList.containsAll(inspectionItemList)) {
            String currentTime = DateTimeUtils.getCurrentTime();
            inspectionMapper.updateTaskStatus(taskId, InspectStatusEnum.COMPLETED.getValue(), currentTime);
        }
    }

    /**
     * Both keys point to the same ExportRate instance, so an update made through one key is
     * visible through the other. For task "t1" and device "d9", the keys are "t1_d9_alarm" and
     * "t1_d9_data".
     */
    public void addToCache(String taskId, String deviceId) {
        startTime = DateTimeUtils.getCurrentTime();
        ExportRate rate = new ExportRate();
        rate.setStartTime(startTime);
        rateCache.put(taskId + "_" + deviceId + "_" + "alarm", rate);
        rateCache.put(taskId + "_" + deviceId + "_" + "data", rate);

    }

    /**
     * Keys are matched with contains, so any key holding the task id anywhere in it is removed.
     * Removal goes through the iterator so the map can be changed while it is being walked.
     */
    public void handleExces(String taskId) {
        Iterator<String> iterator = rateCache.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.contains(taskId)) {
                iterator.remove();
            }
        }
        inspectionMapper.updateTaskStatus(taskId, InspectStatusEnum.STOPED.getValue(), DateTimeUtils.getCurrentTime());
    }


    /**
     * Returns the field itself rather than a copy, so callers share the same map that the export
     * services receive.
     */
    public Map<String, ExportRate> getRateCache() {
        return rateCache;
    }

}
