/*
 * Keeps the in-memory state of running BMS upgrades and writes their progress to the database
 * through the task, file and file-service mappers. The static fields are shared by every instance
 * of the class: a set of running task ids, per-device task beans with matching log buffers, and
 * per-channel upgrade contexts and flags. A device is registered with
 * putDeviceStatusUpgradeTaskInfoMap, log text is appended while it upgrades, and when it finishes
 * updateTaskInfoAndRemoveCache marks its failed sequences, stores the log as a new row, drops its
 * cache entries and rolls up the task status. Once no device of the task is still waiting or
 * upgrading, the rollup writes the final status and end time, stops the upgrade channel state and
 * removes the task id from the running set. updateTaskInfo writes the initial task, device and log
 * rows in one transaction.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import cn.hutool.core.collection.ConcurrentHashSet;

import com.talletia.uedm.bms.tool.protocol.UpgradeBmsChannelContext;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceLogInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskListInfoBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;
import com.talletia.uedm.bms.tool.web.api.mapper.FileServiceMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeFileMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeTaskMapper;
import com.talletia.uedm.bms.tool.web.common.enums.UpgradeTaskStatusEnum;

import io.netty.buffer.ByteBuf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

/**
 * 升级相关表操作数据服务实现
 */
@Service
public class UpgradeTaskCacheAndFuncServiceImpl
{
    private static final Logger log = LoggerFactory.getLogger(UpgradeTaskCacheAndFuncServiceImpl.class);

    /**
     * 存放正在执行升级任务的集合
     */
    private static Set<String> upgradeTaskSet = new ConcurrentHashSet<>();

    /**
     * Keyed by device id; entries are added and removed together with the log buffer of the same
     * device in deviceUpgradeTaskLogInfoMap.
     */
    private static Map<String, UpgradeTaskDeviceInfoBean> deviceStatusUpgradeTaskInfoMap = new ConcurrentHashMap<>();

    /**
     * Accumulated upgrade log text per device id; StringBuffer is used because appends can come
     * from different threads.
     */
    private static Map<String, StringBuffer> deviceUpgradeTaskLogInfoMap = new ConcurrentHashMap<>();

    /**
     * Per-channel upgrade context keyed by channel id, managed only through the put, get and
     * delete methods below.
     */
    private static Map<String, UpgradeBmsChannelContext> upgradeCanContext = new ConcurrentHashMap<>();

    /**
     * Per-channel upgrade flag; a channel with no entry reads as false.
     */
    private static Map<String, Boolean> channelUpgradeStatus = new ConcurrentHashMap<>();

    /**
     * Serializes updateTaskInfoAndRemoveCache across all threads so the task status rollup sees
     * every device that has already finished.
     */
    private static final ReentrantLock TASK_UPDATE_LOCK = new ReentrantLock();

    @Autowired
    private UpgradeTaskMapper upgradeTaskMapper;

    @Autowired
    private FileServiceMapper fileServiceMapper;

    @Autowired
    private UpgradeFileMapper upgradeFileMapper;

    @Autowired
    private BmsService bmsService;

    public void putChannelUpgradeStatus(String channelId, Boolean flag)
    {
        channelUpgradeStatus.put(channelId, flag);
    }

    public Boolean getChannelUpgradeStatus(String channelId)
    {
        // A channel that was never set, or was set and not removed, is reported by its stored
        // value; unknown ids give false rather than null.
        return channelUpgradeStatus.getOrDefault(channelId, false);
    }

    /**
     * 将升级id放到set中
     * @param taskId taskId
     */
    public void putUpgradeTaskSet(String taskId)
    {
        // A task id stays in this set until the rollup in updateTaskTable finds every device
        // finished, so isContainTask tells whether a task is still running.
        upgradeTaskSet.add(taskId);
    }

    /**
     * 判断upgradeTaskSet是否包含任务id
     * @param taskId taskId
     * @return boolean
     */
    public boolean isContainTask(String taskId)
    {
        return upgradeTaskSet.contains(taskId);
    }

    public void deleteUpgradeTaskSet(String taskId)
    {
        upgradeTaskSet.remove(taskId);
    }

    public void putDeviceStatusUpgradeTaskInfoMap(UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean)
    {
        // Registering a device replaces both its bean and its log buffer, so any log text left
        // from a previous task for the same device id is discarded.
        deviceStatusUpgradeTaskInfoMap.put(upgradeTaskDeviceInfoBean.getDeviceId(), upgradeTaskDeviceInfoBean);
        deviceUpgradeTaskLogInfoMap.put(upgradeTaskDeviceInfoBean.getDeviceId(), new StringBuffer());
    }

    /**
     * 删除缓存中的UpgradeTaskDeviceInfoBean
     * @param deviceId
     */
    public void deleteDeviceStatusUpgradeTaskInfoMap(String deviceId)
    {
        // Removes the bean and the log buffer together, keeping the two maps keyed by the same
        // device ids.
        deviceStatusUpgradeTaskInfoMap.remove(deviceId);
        deviceUpgradeTaskLogInfoMap.remove(deviceId);
    }

    /**
     * 获取升级任务设备信息
     *
     * @param id
     * @return UpgradeTaskDeviceInfoBean
     */
    public UpgradeTaskDeviceInfoBean getUpgradeTaskDeviceInfoBean(String id)
    {
        return deviceStatusUpgradeTaskInfoMap.get(id);
    }

    public StringBuffer getDeviceUpgradeTaskLogInfo(String id)
    {
        return deviceUpgradeTaskLogInfoMap.get(id);
    }

    /**
     * 获取字符串类型日志
     * @param id
     * @return
     */
    public String getDeviceUpgradeTaskLogInfoStr(String id)
    {
        // Returns an empty string instead of null once the device's buffer has been removed, so
        // callers can use the result directly.
        StringBuffer log = deviceUpgradeTaskLogInfoMap.get(id);
        if (null == log)
        {
            return "";
        }
        return log.toString();
    }

    /**
     * 新增日志信息
     * @param id
     * @param parameters
     */
    public void setLogInfoByDeviceId(String id, String... parameters)
    {
        // Creates the buffer on first use, so logging works even for a device never registered
        // through putDeviceStatusUpgradeTaskInfoMap.
        StringBuffer log = deviceUpgradeTaskLogInfoMap.get(id);
        if (null == log)
        {
            log = new StringBuffer();
            deviceUpgradeTaskLogInfoMap.put(id, log);
        }
        // Parameters are appended in order with no separator; ("step1", ": ok") yields "step1:
        // ok".
        for (int i = 0; i < parameters.length; i++)
        {
            log.append(parameters[i]);
        }
    }

    /**
     * 操作upgradeCanContext map
     * @param upgradeBmsChannelContext
     */
    public void putUpgradeCanContext(UpgradeBmsChannelContext upgradeBmsChannelContext, String channelId)
    {
        upgradeCanContext.put(channelId, upgradeBmsChannelContext);
    }

    /**
     * 操作upgradeCanContext map
     * @param channelId
     */
    public UpgradeBmsChannelContext getUpgradeCanContext(String channelId)
    {
        return upgradeCanContext.get(channelId);
    }

    /**
     * 操作upgradeCanContext map
     * @param channelId
     */
    public void deleteUpgradeCanContext(String channelId)
    {
        upgradeCanContext.remove(channelId);
    }

    /**
     * 刷新数据库中设备升级数据信息
     * @param id
     * @param deviceId
     * @param successSequenceList
     * @throws Exception
     */
    public void updateUpgradeTaskDeviceInfoStatusBySequenceList(String id, String deviceId, List<Integer> successSequenceList) throws Exception
    {
        // CollectionUtils.isEmpty is true for both null and an empty list, so a null list takes
        // the all-failed branch as well.
        if (CollectionUtils.isEmpty(successSequenceList))
        {
            //等于空表示全量失败,将sequence不在successSequenceList中的都置为失败
            upgradeTaskMapper.updateUpgradeTaskDeviceInfoStatusBySequenceList(id, deviceId, successSequenceList, UpgradeTaskStatusEnum.FAILED.getValue());
        }
        else
        {
            //局部失败,将sequence不在successSequenceList中的都置为失败
            upgradeTaskMapper.updateUpgradeTaskDeviceInfoStatusByNotSequenceList(id, deviceId, successSequenceList, UpgradeTaskStatusEnum.FAILED.getValue());
        }
    }

    /**
     * 刷新数据库中设备日志信息
     * @param id
     * @param deviceId
     * @param log
     * @throws Exception
     */
    public void updateUpgradeTaskDeviceInfoLog(String id, String deviceId, String log) throws Exception
    {
        List<UpgradeTaskDeviceLogInfoBean> list = upgradeTaskMapper.selectUpgradeTaskDeviceLogInfo(id, deviceId);
        // The new row's sequence is the number of existing log rows plus one: with three rows
        // stored for this task and device, the new log gets sequence 4.
        int maxSequence = list.size();
        UpgradeTaskDeviceLogInfoBean upgradeTaskDeviceLogInfoBean = new UpgradeTaskDeviceLogInfoBean();
        upgradeTaskDeviceLogInfoBean.setId(id);
        upgradeTaskDeviceLogInfoBean.setDeviceId(deviceId);
        upgradeTaskDeviceLogInfoBean.setSequence(maxSequence + 1);
        upgradeTaskDeviceLogInfoBean.setUpgradeLog(log);
        upgradeTaskMapper.insertUpgradeTaskDeviceLogInfo(upgradeTaskDeviceLogInfoBean);
    }

    /**
     * 对upgradeTaskInfoBean表,upgradeTaskDeviceInfoBean,upgradeTaskDeviceLogInfoBean表事务化刷新
     * @param id
     * @param deviceId
     * @param successSequenceList
     * @param log
     * @param flag
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateTaskInfoAndRemoveCache(String id, String deviceId, List<Integer> successSequenceList, String log, boolean flag) throws Exception
    {
        // Order matters: the device rows and log are written first so that updateUpgradeTaskInfo
        // reads this device's final status when it rolls up the task status. A lock held until
        // the transaction completes keeps two devices finishing at once from both seeing the
        // other as still upgrading.
        TASK_UPDATE_LOCK.lock();
        // Records whether the unlock has been handed to the transaction, so the lock is released
        // exactly once: either after commit or rollback, or in the finally block when no
        // transaction synchronization is active.
        boolean releaseOnCompletion = false;
        try
        {
            // Spring calls afterCompletion for both commit and rollback, so the lock is not left
            // held when a later step throws and the transaction rolls back.
            if (TransactionSynchronizationManager.isSynchronizationActive())
            {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization()
                {
                    @Override
                    public void afterCompletion(int status)
                    {
                        TASK_UPDATE_LOCK.unlock();
                    }
                });
                releaseOnCompletion = true;
            }
            // The device's cache entries are removed before the rollup, and the rollup reads
            // device statuses from the database, so it sees the statuses written just above inside
            // the same transaction.
            updateUpgradeTaskDeviceInfoStatusBySequenceList(id, deviceId, successSequenceList);
            updateUpgradeTaskDeviceInfoLog(id, deviceId, log);
            deleteDeviceStatusUpgradeTaskInfoMap(deviceId);
            updateUpgradeTaskInfo(id, flag);
        }
        finally
        {
            if (!releaseOnCompletion)
            {
                TASK_UPDATE_LOCK.unlock();
            }
        }
    }

    /**
     * 刷新数据库中升级任务信息
     * @param id
     * @throws Exception
     */
    public void updateUpgradeTaskInfo(String id, boolean flag) throws Exception
    {
        // Rolls up the device rows of the task: any FAILED row turns the final status from SUCCESS
        // to FAILED, and the first TO_EXECUTE or UPGRADING row stops the scan and marks the task
        // incomplete.
        List<UpgradeTaskDeviceInfoBean> list = upgradeTaskMapper.selectUpgradeTaskDeviceInfoBeanById(id);
        String finalStatus = UpgradeTaskStatusEnum.SUCCESS.getValue();
        boolean isNotComplete = false;
        // Example: statuses SUCCESS, FAILED, SUCCESS give FAILED and complete; FAILED, UPGRADING
        // give incomplete; an empty list leaves SUCCESS and complete.
        for (UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean : list)
        {
            String status = upgradeTaskDeviceInfoBean.getStatus();
            //存在一个升级失败,则最终状态失败
            if (UpgradeTaskStatusEnum.FAILED.getValue().equals(status))
            {
                finalStatus = UpgradeTaskStatusEnum.FAILED.getValue();
            }
            //存在一个待执行或升级中状态,则isNotComplete为true
            if (UpgradeTaskStatusEnum.TO_EXECUTE.getValue().equals(status) ||
                    UpgradeTaskStatusEnum.UPGRADING.getValue().equals(status))
            {
                isNotComplete = true;
                break;
            }
        }
        updateTaskTable(id, flag, list, finalStatus, isNotComplete);
    }

    /**
     * Writes one task row update; successNum and failedNum carry only the outcome of the single
     * device passed in as flag, not totals counted from the list.
     */
    private void updateTaskTable(String id, boolean flag, List<UpgradeTaskDeviceInfoBean> list, String finalStatus, boolean isNotComplete)
    {
        log.debug("updateUpgradeTaskInfo, isNotComplete is {}, finalStatus is {}," +
                        " UpgradeTaskDeviceInfoBean list is {}", isNotComplete, finalStatus, list);
        // A new formatter is built on each call because SimpleDateFormat must not be shared
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        UpgradeTaskInfoBean upgradeTaskInfoBean = new UpgradeTaskInfoBean();
        upgradeTaskInfoBean.setId(id);
        // flag true gives successNum 1 and failedNum 0; false gives 0 and 1.
        upgradeTaskInfoBean.setSuccessNum(flag? 1 : 0);
        upgradeTaskInfoBean.setFailedNum(flag? 0 : 1);
        upgradeTaskInfoBean.setUpdateTime(time);
        // While any device is still pending the task stays UPGRADING with no end time; otherwise
        // the upgrade channel state is stopped, the final status and end time are written, and the
        // task id leaves the running set.
        if (isNotComplete)
        {
            //若存在不是成功和失败状态,说明有设备正在升级
            upgradeTaskInfoBean.setStatus(UpgradeTaskStatusEnum.UPGRADING.getValue());
            upgradeTaskMapper.updateUpgradeTaskInfo(upgradeTaskInfoBean);
        }
        else
        {
            //状态全部为成功或失败，说明任务已执行完毕
            ChannelStatusManager.setStop(ChannelStatusManager.TaskType.UPGRADE);
            upgradeTaskInfoBean.setStatus(finalStatus);
            upgradeTaskInfoBean.setEndTime(time);
            upgradeTaskMapper.updateUpgradeTaskInfo(upgradeTaskInfoBean);
            //将升级任务从set中移除
            deleteUpgradeTaskSet(id);
        }
    }

    /**
     * 根据升级taskId获取升级文件列表
     * @return
     */
    public List<UpgradeTaskFileInfoBean> getUpgradeTaskFileInfoBean(String taskId)
    {
        // Returns whatever the mapper returns for the task id, with no filtering.
        List<UpgradeTaskFileInfoBean> upgradeTaskFileInfoBeans = upgradeTaskMapper.selectUpgradeTaskFileInfoById(taskId);
        return upgradeTaskFileInfoBeans;
    }

    /**
     * 获取文件信息
     * @param upgradeFileBean
     * @return
     */
    public FileInfoVo getFileInfoVo(UpgradeFileBean upgradeFileBean) {
        // A null bean gives a null result without querying the file table.
        FileInfoVo fileInfoVo = null;
        if (upgradeFileBean != null) {
            fileInfoVo = fileServiceMapper.selectByFileId(upgradeFileBean.getFileId());
        }
        return fileInfoVo;
    }

    /**
     * 获取UpgradeFileInfoBean
     * @param id
     * @return
     */
    public UpgradeFileBean getUpgradeFile(String id)
    {
        // Looks up the upgrade file record by its id through the upgrade file mapper.
        UpgradeFileBean upgradeFileBean = upgradeFileMapper.getUpgradeFileInfoById(id);
        return upgradeFileBean;
    }

    /**
     * 获取升级任务信息
     * @param taskId
     * @return
     */
    public UpgradeTaskInfoBean getUpgradeTaskInfoBean(String taskId) {
        // Reads the task row as stored in the database, not from the in-memory cache.
        UpgradeTaskInfoBean upgradeTaskInfoBean = upgradeTaskMapper.selectUpgradeTaskInfoById(taskId);
        return upgradeTaskInfoBean;
    }

    /**
     * 更新任务详情
     * @param id
     * @param deviceId
     * @param type
     * @param status
     */
    public void updateUpgradeTaskDeviceInfoStatus(String id, String deviceId, String type, String status)
    {
        // Sets one device row's status, selected by task id, device id and type, outside any
        // rollup; the task status is not recomputed here.
        upgradeTaskMapper.updateUpgradeTaskDeviceInfoStatus(id, deviceId, type, status);
    }

    public ByteBuf getDataFrame(DeviceInf deviceInf)
    {
        // Delegates to the BMS service to build the encoded test request frame for the device.
        return bmsService.getEncodedTestRequest(deviceInf);
    }

    public DeviceInf getDeviceInf(String deviceId)
    {
        DeviceInf deviceInf = bmsService.getDeviceInf(deviceId);
        return deviceInf;
    }

    /**
     * 增加或修改升级任务详情信息
     * @param upgradeTaskInfoBeanList
     * @param upgradeTaskDeviceInfoBeanList
     * @param upgradeTaskDeviceLogInfoBeanList
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateTaskInfo(List<UpgradeTaskListInfoBean> upgradeTaskInfoBeanList, List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeanList,
                               List<UpgradeTaskDeviceLogInfoBean> upgradeTaskDeviceLogInfoBeanList) throws Exception
    {
        // The three lists are written in order (task, devices, logs), each skipped when null or
        // empty; any exception rolls back every insert made so far in this call.
        if (!CollectionUtils.isEmpty(upgradeTaskInfoBeanList))
        {
            log.info("==InitUpgrade, upgradeTaskInfoBeanList is: {}", upgradeTaskInfoBeanList);
            upgradeTaskMapper.insertOrReplaceUpgradeTaskInfoByList(upgradeTaskInfoBeanList);
        }
        if (!CollectionUtils.isEmpty(upgradeTaskDeviceInfoBeanList))
        {
            log.info("==InitUpgrade, upgradeTaskDeviceInfoBeanList is: {}", upgradeTaskDeviceInfoBeanList);
            upgradeTaskMapper.insertOrReplaceUpgradeTaskDeviceInfoByList(upgradeTaskDeviceInfoBeanList);
        }
        if (!CollectionUtils.isEmpty(upgradeTaskDeviceLogInfoBeanList))
        {
            log.info("==InitUpgrade, upgradeTaskDeviceLogInfoBeanList is: {}", upgradeTaskDeviceLogInfoBeanList);
            upgradeTaskMapper.insertOrReplaceUpgradeTaskDeviceLogInfoByList(upgradeTaskDeviceLogInfoBeanList);
        }
    }

    /**
     * 获取任务升级详情
     * @param id
     * @param deviceId
     * @param type
     * @return
     */
    public UpgradeTaskDeviceInfoBean selectOneUpgradeTaskDeviceInfoBeanById(String id, String deviceId, String type)
    {
        // Selects a single device row by task id, device id and type, unlike updateUpgradeTaskInfo
        // which reads every device row of the task.
        UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean = upgradeTaskMapper.selectOneUpgradeTaskDeviceInfoBeanById(id, deviceId, type);
        return upgradeTaskDeviceInfoBean;
    }
}
