/*
 * Runs one inspection task on a background thread. It loads the task row and builds an execution
 * bean holding the task's devices and its parsed inspection standard. Selected items then run in a
 * fixed order: version check (item 7), a live data fetch from every device, items 1 to 5, and
 * finally log export (item 6). Each item is handled by an InspectExecuteService bean looked up in
 * taskMap by the key "INSPECT_EXECUTE_PREFIX_" plus the item number. Finished item numbers are
 * kept on the task row as a JSON array, and the task is marked completed once that array matches
 * the selected items. The inspection flag in ChannelStatusManager is set before the thread starts
 * and cleared when the thread ends.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandard;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.PointStandard;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectStandardMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.service.FileService;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.api.service.InspectionService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeTaskService;
import com.talletia.uedm.bms.tool.web.common.enums.InspectStatusEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InspectionItemTaskServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(InspectionItemTaskServiceImpl.class);

    /**
     * Status values written to the task row; checkTaskStatus also reads the stored status and
     * compares it with TASK_STATUS_STOP, so a stop written from elsewhere halts the run between
     * items.
     */
    private static final String TASK_STATUS_STOP = InspectStatusEnum.STOPED.getValue();
    private static final String TASK_STATUS_COMPLETED = InspectStatusEnum.COMPLETED.getValue();

    /**
     * 巡检日志导出任务
     */
    private static final String EXPORT_HISTORY_TASK_KEY = "INSPECT_EXECUTE_PREFIX_6";

    @Resource
    private InspectionMapper inspectionMapper;

    @Resource
    private DeviceInfoMapper deviceInfoMapper;

    /**
     * Spring fills this map with every InspectExecuteService bean, keyed by bean name, so the
     * parameter check registered as "INSPECT_EXECUTE_PREFIX_1" is found under that key by
     * executeSingleTask.
     */
    @Resource
    private Map<String, InspectExecuteService> taskMap;

    @Resource
    private InspectStandardMapper inspectStandardMapper;

    @Resource
    private InspectionService inspectionService;

    @Resource
    private BmsService bmsService;

    @Resource
    private FileService fileService;

    @Autowired
    private UpgradeTaskService upgradeTaskService;


    /**
     * Claims the channel for an inspection on the caller's thread, then returns at once while
     * executeTask runs on a new thread, so the caller never sees errors from the run itself.
     */
    public void startInspectTask(String taskId) {
        ChannelStatusManager.assertNoTask();
        ChannelStatusManager.setRunning(ChannelStatusManager.TaskType.INSPECTION);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                   executeTask(taskId);
                } catch (Exception e) {
                    // Every exception that escapes executeTask ends here and marks the task
                    // stopped, including the BusinessException thrown for an empty item list and
                    // any exception from the export step.
                    log.error("Inspection task run error",e);
                    String now = LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER);
                    inspectionMapper.updateTaskStatus(taskId, TASK_STATUS_STOP, now);
                }finally {
                    // Runs on every exit path, whether normal, an early return or an exception, so
                    // the inspection flag never outlives the thread.
                    ChannelStatusManager.setStop(ChannelStatusManager.TaskType.INSPECTION);
                }
            }
        }).start();
    }

    /**
     * Each step below halts the run by returning or throwing, and later steps only run if the
     * earlier ones let them; cleanData must come first so updateProgress starts from an empty
     * progress array.
     */
    public void executeTask(String taskId) throws Exception {
        // 清理巡检故障项目之前的数据
        cleanData(taskId);
        // 获取巡检故障项目任务
        InspectionTaskBean inspectionTaskBean = inspectionMapper.selectById(taskId);
        String inspectionItem = inspectionTaskBean.getInspectionItem();
        // The item list is a JSON array of item numbers held as strings, for example
        // ["7","1","6"]; every membership check below compares against String.valueOf of an int.
        List<String> inspectionItemList = JSON.parseArray(inspectionItem, String.class);
        if (null == inspectionItemList || inspectionItemList.size() == 0) {
            log.error("InspectionTaskServiceImpl inspectionItemList is null!");
            String currentTime = DateTimeUtils.getCurrentTime();
            inspectionMapper.updateTaskStatus(taskId, TASK_STATUS_STOP, currentTime);
            // Marks the task stopped and then throws; startInspectTask catches the throw and
            // writes the stopped status a second time.
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        // Built once here and shared by every handler below, so all items see the same device list
        // and the same standard.
        InspectionTaskExecuteInfoBean taskInfo = getInspectionTaskExecuteInfoBean(inspectionTaskBean);

        //需要删除任务的ID
        String oldUpgradeTask = inspectionTaskBean.getUpgradeTaskId();
        // An upgrade task id left from an earlier run is first cleared on the inspection row and
        // then deleted through upgradeTaskService.
        if (!StringUtils.isBlank(oldUpgradeTask)) {
            log.info("InspectVersionUpgradeServiceImpl old upgrade task id is {}", oldUpgradeTask);
            inspectionMapper.updateUpgradeTaskId(inspectionTaskBean.getId(), null);
            upgradeTaskService.deleteUpgradeTask(Arrays.asList(oldUpgradeTask));
        }

       //（1）版本检查
        if (!executeVersionCheck(inspectionItemList,taskInfo)){
            // The version check returns false both on failure and when version check is the only
            // selected item, so either case ends the run here.
            return ;
        }
        //2.获取实时数据\实时告警\参数表\生产信息\告警属性
        if (!getRealtimeData(taskInfo)){
            // getRealtimeData has already marked the task stopped before returning false.
            return ;
        }
        // （2）执行单点参数检查\安规单体电压\均衡策略\均衡电压和均衡电压差\安规总分压
        if (executeSingleTaskResult(inspectionItemList,taskInfo)){
            // The check above runs in the opposite sense: executeSingleTaskResult returns true
            // when the task was stopped externally or an item failed, and in that case export is
            // skipped.
            return ;
        }
        //（3）巡检日志导出
        exportHistory(inspectionItemList,taskInfo);
    }

    /**
     * Returns true to let the run go on. Example: items ["7"] runs handler 7 and returns false;
     * items ["7","2"] runs handler 7, sleeps 10 seconds, then returns true. If "7" is not
     * selected, it returns true at once.
     */
    private boolean executeVersionCheck(List<String> inspectionItemList, InspectionTaskExecuteInfoBean taskInfo) throws Exception {
        if (inspectionItemList.contains(String.valueOf(7))) {
            //2.获取生产信息
            if (!getProductionInfo(taskInfo)){
                return false;
            }
            Boolean result = executeSingleTask(taskInfo, 7);
            if (!result) {
                return false;
            }
            if (inspectionItemList.size()==1){
                //即选择的巡检项目只有版本检查,直接退出。
                return false;
            }
            //版本检查完 等待10s再巡检下一项
            Thread.sleep(10 * 1000);

        }
        return true;
    }

    /**
     * Resets the stored progress to an empty JSON array so that updateProgress does not reject
     * items left over from an earlier run as duplicates.
     */
    private void cleanData(String taskId) {
        List<String> taskIds = new ArrayList<>();
        taskIds.add(taskId);
        inspectionMapper.updateTaskProgress(taskId,"[]");
    }

    /**
     * Visits items 1 to 5 in numeric order whatever their order in the list, so ["3","1"] runs 1
     * then 3; item 6 and item 7 are handled elsewhere. The status is re-read before each selected
     * item.
     */
    private boolean executeSingleTaskResult(List<String> inspectionItemList, InspectionTaskExecuteInfoBean taskInfo) {
        //从第一个检查项开始
        for (int i = 1;i< 6;i++){
            if (inspectionItemList.contains(String.valueOf(i))) {
                if (checkTaskStatus(taskInfo)){
                    return true;
                }
                Boolean result = executeSingleTask(taskInfo,i);
                if(!result){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Errors are only logged for each device, so one unreachable device does not stop the others;
     * the method always returns true.
     */
    private Boolean getProductionInfo(InspectionTaskExecuteInfoBean taskInfo) {
        for (DeviceInfo deviceInfo : taskInfo.getDeviceInfoList()) {
            try {
                //巡检获取数据
                String deviceId = deviceInfo.getId();
                bmsService.fetchProductionInfo(deviceId);
            }  catch (Exception e) {
                log.error("don't get version info before version info check, then upgrade all package: ",e);
            }
        }
        return true;
    }

    /**
     * Fetches five kinds of data from each device in turn. The first device that throws marks the
     * task stopped and ends the loop, so later devices are not fetched.
     */
    private Boolean getRealtimeData(InspectionTaskExecuteInfoBean taskInfo) {
        for (DeviceInfo deviceInfo : taskInfo.getDeviceInfoList()) {
            try {
                //巡检获取数据
                String deviceId = deviceInfo.getId();
                bmsService.realTimeData(deviceId);
                bmsService.realTimeAlarm(deviceId);
                bmsService.fetchParam(deviceId);
                bmsService.fetchProductionInfo(deviceId);
                bmsService.fetchAlarmAttr(deviceId);
             }  catch (Exception e) {
                log.error("Inspection get data error",e);
                String currentTime = DateTimeUtils.getCurrentTime();
                inspectionMapper.updateTaskStatus(taskInfo.getId(),TASK_STATUS_STOP,currentTime);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false, after marking the task stopped, when no handler is registered for the key or
     * when analyze or updateProgress throws; otherwise it returns true.
     */
    private Boolean executeSingleTask(InspectionTaskExecuteInfoBean taskInfo, Integer taskIndex) {
        try {
            String taskKey = "INSPECT_EXECUTE_PREFIX_" + taskIndex;
            InspectExecuteService inspectExecuteService = taskMap.get(taskKey);
            if (null == inspectExecuteService) {
                log.error("InspectionItemTaskServiceImpl taskMap unknown type {}", taskKey);
                String currentTime = DateTimeUtils.getCurrentTime();
                inspectionMapper.updateTaskStatus(taskInfo.getId(),TASK_STATUS_STOP,currentTime);
                return false;
            }
            // Progress is recorded only after analyze returns without throwing, so a failed item
            // never shows as done.
            inspectExecuteService.analyze(taskInfo);
            //更新巡检任务的执行进度
            updateProgress(taskInfo.getId(), taskIndex);
        } catch (Exception e) {
            log.error("InspectionItemTaskServiceImpl inspectionItemTask index {} process fail,occurs exception:", taskIndex, e);
            String currentTime = DateTimeUtils.getCurrentTime();
            inspectionMapper.updateTaskStatus(taskInfo.getId(),TASK_STATUS_STOP,currentTime);
            return false;
        }
        return true;
    }

    /**
     * 更新巡检任务执行进度
     *
     * @param taskId
     * @param taskIndex
     */
    public void updateProgress(String taskId, Integer taskIndex) {
        // Reads the JSON progress array, which cleanData set to "[]" at the start of the run.
        String progress = inspectionMapper.selectPogressById(taskId);
        List<String> progressList = JSON.parseArray(progress, String.class);
        // An item already recorded marks the task stopped and throws; executeSingleTask catches
        // this and returns false.
        if (progressList.contains(String.valueOf(taskIndex))) {
            log.error("InspectionItemTaskServiceImpl inspectionItemTask index {} process already exists！", taskIndex);
            String currentTime = DateTimeUtils.getCurrentTime();
            inspectionMapper.updateTaskStatus(taskId,TASK_STATUS_STOP,currentTime);
            throw new BusinessException(StatusCode.FAILED);
        } else {
            progressList.add(String.valueOf(taskIndex));
            inspectionMapper.updateTaskProgress(taskId, JSON.toJSONString(progressList));
            //判断巡检任务是否执行完成
            InspectionTaskBean inspectionTaskBean = inspectionMapper.selectById(taskId);
            String inspectionItem = inspectionTaskBean.getInspectionItem();
            List<String> inspectionItemList = JSON.parseArray(inspectionItem, String.class);
            if (null == inspectionItemList || inspectionItemList.size() == 0) {
                log.error("InspectionTaskServiceImpl inspectionItemList is null!");
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }

            // Mutual containsAll tests set equality and ignores order and duplicates. Example:
            // items ["1","2"] with progress ["2","1"] marks the task completed; progress ["1"]
            // does not.
            if (inspectionItemList.containsAll(progressList)&&progressList.containsAll(inspectionItemList)) {
                String currentTime = DateTimeUtils.getCurrentTime();
                inspectionMapper.updateTaskStatus(taskId, TASK_STATUS_COMPLETED,currentTime);
            }
        }
    }

    /**
     * Only an exact match with the stopped status counts; any other status, including null, lets
     * the run continue.
     */
    private boolean checkTaskStatus(InspectionTaskExecuteInfoBean taskInfo) {
        String status = inspectionMapper.selectStatus(taskInfo.getId());
        if (TASK_STATUS_STOP.equals(status)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 执行巡检日志导出
     */
    private void exportHistory(List<String> inspectionItemList, InspectionTaskExecuteInfoBean taskInfo) {
        // Runs only when "6" is selected and always after the other items. Any exception here
        // escapes executeTask and is handled by startInspectTask, which marks the task stopped.
        if (inspectionItemList.contains(String.valueOf(6))) {
            InspectExecuteService inspectExecuteService = taskMap.get(EXPORT_HISTORY_TASK_KEY);
            inspectExecuteService.analyze(taskInfo);
        }
    }


    /**
     * 获取内部处理对象
     *
     * @param inspectionTaskBean
     * @return
     */
    private InspectionTaskExecuteInfoBean getInspectionTaskExecuteInfoBean(InspectionTaskBean inspectionTaskBean) {
        // Copies the task's scalar fields, then loads the device list and the standard from their
        // own tables.
        InspectionTaskExecuteInfoBean taskInfo = new InspectionTaskExecuteInfoBean();
        taskInfo.setId(inspectionTaskBean.getId());
        taskInfo.setBmsVersion(inspectionTaskBean.getBmsVersion());
        taskInfo.setBatteryNum(inspectionTaskBean.getBatteryNum());
        taskInfo.setIsUpgrade(inspectionTaskBean.getIsUpgrade());
        taskInfo.setBms(inspectionTaskBean.getBms());
        taskInfo.setBdu(inspectionTaskBean.getBdu());
        getDeviceInfoList(inspectionTaskBean, taskInfo);
        getInspectStandard(inspectionTaskBean, taskInfo);
        return taskInfo;
    }

    private void getDeviceInfoList(InspectionTaskBean inspectionTaskBean, InspectionTaskExecuteInfoBean taskInfo) {
        String deviceIds = inspectionTaskBean.getDeviceIds();
        // deviceIds is a JSON array of device id strings; the resulting list follows whatever
        // order queryByIds returns.
        List<String> ids = JSON.parseArray(deviceIds, String.class);
        List<DeviceInfoVo> deviceInfoVos = deviceInfoMapper.queryByIds(ids);
        List<DeviceInfo> deviceInfoList = deviceInfoVos.stream().map(bean -> {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setId(bean.getId());
            deviceInfo.setCommType(bean.getCommType());
            deviceInfo.setBmsVersion(bean.getBmsVersion());
            deviceInfo.setBmsType(bean.getBmsType());
            deviceInfo.setAddress(bean.getAddress());
            deviceInfo.setChannelNum(bean.getChannelNum());
            deviceInfo.setSerialNum(bean.getSerialNum());
            return deviceInfo;
        }).collect(Collectors.toList());
        taskInfo.setDeviceInfoList(deviceInfoList);
    }

    private void getInspectStandard(InspectionTaskBean inspectionTaskBean, InspectionTaskExecuteInfoBean taskInfo) {
        String inspectionStandId = inspectionTaskBean.getInspectStandardId();
        InspectStandard inspectStandard = inspectStandardMapper.selectById(inspectionStandId);
        // When no standard row matches the id, the standard on taskInfo is left unset.
        if (inspectStandard != null) {
            String pointStandard = inspectStandard.getPointStandard();
            // The standard's point rules are stored as a JSON array and parsed here, once, into
            // PointStandard objects that handlers read from taskInfo.
            List<PointStandard> pointStandardList = JSON.parseArray(pointStandard, PointStandard.class);
            inspectStandard.setPointStandardList(pointStandardList);
            taskInfo.setInspectionStandard(inspectStandard);
        }
    }
}
