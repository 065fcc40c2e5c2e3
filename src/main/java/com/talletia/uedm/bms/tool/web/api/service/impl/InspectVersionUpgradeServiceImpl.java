/*
 * Checks each task device's BMS and BDU version readings and records the result per device and per
 * packet type. analyze is the entry point: it builds per-type maps of device id to version from
 * real-time data. In check-only mode it records which upgrade files list each version. In upgrade
 * mode it builds an upgrade task for the chosen files, runs it and waits for it to end. The
 * version maps and the detail list are created in analyze and passed to the helpers, which change
 * them in place; the maps' key sets then decide each device's pass or fail status. Every exception
 * surfaces as a BusinessException carrying the FAILED status.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.protocol.constant.UpgradePacketType;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionUpgradeDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskAddVo;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeFileMapper;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeTaskService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.enums.UpgradeTaskStatusEnum;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * inspect version upgrade
 *
 */
@Service(value = "INSPECT_EXECUTE_PREFIX_7")
public class InspectVersionUpgradeServiceImpl implements InspectExecuteService {

    private static final Logger log = LoggerFactory.getLogger(InspectVersionUpgradeServiceImpl.class);

    /**
     * Version written to a detail row when the device has no reading for that packet type.
     */
    private static final String UNKNOWN = "unknown";

    @Autowired
    private RealTimeDataMapper realTimeDataMapper;

    @Autowired
    private UpgradeFileMapper upgradeFileMapper;

    @Autowired
    private InspectionMapper inspectionMapper;

    @Autowired
    private BmsToolProperties bmsToolProperties;

    @Autowired
    private UpgradeTaskService upgradeTaskService;

    /**
     * Poll interval in milliseconds while upgradeInVersionCheck waits for the upgrade task; 10000
     * means one check every 10 seconds.
     */
    private long checkSleepMill = 10000L;

    @Override
    public void analyze(InspectionTaskExecuteInfoBean taskInfo) {
        try {
            List<InspectionUpgradeDetailBean> list = new ArrayList<>();
            Map<String, String> deviceBmsVersionMap = new HashMap<>();
            Map<String, String> deviceBduVersionMap = new HashMap<>();
            List<DeviceInfo> deviceInfoList = taskInfo.getDeviceInfoList();

            // With both file ids blank in upgrade mode nothing is checked or upgraded and the
            // detail list stays empty. insertDeviceStatus still runs, with empty maps, so every
            // device is recorded as failed.
            if (taskInfo.getIsUpgrade() && StringUtils.isBlank(taskInfo.getBms()) && StringUtils.isBlank(taskInfo.getBdu())) {
                log.error("InspectVersionUpgradeServiceImpl mode is special, there is too many upgrade file to select");
            } else {
                log.info("InspectVersionUpgradeServiceImpl task {} start, task info is {}", taskInfo.getId(), taskInfo);
                Map<String, String> map = bmsToolProperties.getMpIdMap();
                String bmsVersion = taskInfo.getBmsVersion();
                // The measurement-point id is looked up in configuration under the key
                // "<bmsVersion>-<packet type value>". When that key is absent, a fallback id is
                // used, and readings that don't carry it add nothing to the version map.
                String bmsMpId = map.getOrDefault(bmsVersion + "-" + UpgradePacketType.BMS.getValue(), "un_know_mp_bms");
                String bduMpId = map.getOrDefault(bmsVersion + "-" + UpgradePacketType.BDU.getValue(), "un_know_mp_bdu");
                log.debug("InspectVersionUpgradeServiceImpl, bms mp id is {}, bdu mp id is {}", bmsMpId, bduMpId);
                List<String> ids = deviceInfoList.stream().map(DeviceInfo::getId).collect(Collectors.toList());
                // 获取正常的设备(设备id以及版本信息映射)
                List<RealTimeData> realTimeDataList = realTimeDataMapper.selectByDeviceIds(ids);
                // Both maps are filled from the same reading list and differ only in the mp id
                // they keep.
                getNormalDeviceAndMapValueByDevice(realTimeDataList, deviceBmsVersionMap, bmsMpId);
                getNormalDeviceAndMapValueByDevice(realTimeDataList, deviceBduVersionMap, bduMpId);
                if (taskInfo.getIsUpgrade()) {
                    log.info("InspectVersionUpgradeServiceImpl need upgrade");
                    upgradeInVersionCheck(taskInfo, list, deviceBmsVersionMap, deviceBduVersionMap, ids);
                } else {
                    log.info("InspectVersionUpgradeServiceImpl don't need upgrade");
                    // 版本检查范围是所有升级分包文件
                    List<UpgradeFileInfoBean> upgradeFileList = upgradeFileMapper.getUpgradeFileInfoToCheckUnique("", "", "");
                    // Each call adds one detail row per device for its type, so every device ends
                    // up with two rows.
                    getTaskDeviceStatus(taskInfo, list, deviceBmsVersionMap, ids, upgradeFileList, UpgradePacketType.BMS.getValue().toLowerCase());
                    getTaskDeviceStatus(taskInfo, list, deviceBduVersionMap, ids, upgradeFileList, UpgradePacketType.BDU.getValue().toLowerCase());
                }
            }
            log.info("InspectVersionUpgradeServiceImpl completed，start update database");
            // Skips the batch insert when no rows were built, as in the too-many-files branch
            // above.
            if (list.size() > 0) {
                upgradeFileMapper.batchInsertUpgradeDetail(list);
            }
            // Only the key sets matter here, not the versions. In upgrade mode, keys are added for
            // devices that had no reading and removed for failed upgrades, so the sets reflect the
            // upgrade outcome.
            insertDeviceStatus(deviceInfoList, taskInfo.getId(), deviceBmsVersionMap.keySet(), deviceBduVersionMap.keySet());
        } catch (Exception e) {
            log.error("InspectVersionUpgradeServiceImpl execute error.", e);
            // The cause is only logged; callers see just the FAILED status code.
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * 不需要升级
     *
     * @param taskInfo
     * @param list
     * @param deviceVersionMap
     * @param ids
     * @param upgradeFileList
     * @param type
     */
    private void getTaskDeviceStatus(InspectionTaskExecuteInfoBean taskInfo,
        List<InspectionUpgradeDetailBean> list,
        Map<String, String> deviceVersionMap,
        List<String> ids,
        List<UpgradeFileInfoBean> upgradeFileList,
        String type) {
        for (String device : ids) {
            InspectionUpgradeDetailBean bean = new InspectionUpgradeDetailBean();
            list.add(bean);
            String value = deviceVersionMap.getOrDefault(device, UNKNOWN);
            bean.setVersion(value);
            bean.setDeviceId(device);
            bean.setTaskId(taskInfo.getId());
            bean.setType(type);
            // fileUseVersion holds a JSON list, so the device version is matched as a quoted entry.
            // Device version "V1.2" matches ["V1.2","V1.3"] but not ["V1.20"]. A device without a reading searches for "unknown".
            List<String> fileIds = upgradeFileList.stream()
                .filter(s -> type.equalsIgnoreCase(s.getType()) && StringUtils.isNotBlank(s.getFileUseVersion()) && s.getFileUseVersion().contains("\"" + bean.getVersion() + "\""))
                .map(UpgradeFileInfoBean::getId).collect(Collectors.toList());
            // The matched file ids are stored as a JSON array string, which is "[]" with result
            // false when no file lists the version.
            bean.setFileIds(JSON.toJSONString(fileIds));
            bean.setResult(!CollectionUtils.isEmpty(fileIds));
        }
    }

    /**
     * 巡检中需要升级
     *
     * @param taskInfo
     * @param list
     * @param deviceBmsVersionMap
     * @param deviceBduVersionMap
     * @param ids
     * @throws Exception
     */
    private void upgradeInVersionCheck(InspectionTaskExecuteInfoBean taskInfo,
        List<InspectionUpgradeDetailBean> list,
        Map<String, String> deviceBmsVersionMap,
        Map<String, String> deviceBduVersionMap,
        List<String> ids) throws Exception {
        // The random UUID serves as both the task id and its name. It is also stamped on every
        // detail row and saved on the inspection task by upgradeThings.
        String upgradeTaskId = UUID.randomUUID().toString();
        UpgradeTaskAddVo upgradeTaskAddVo = new UpgradeTaskAddVo();
        upgradeTaskAddVo.setName(upgradeTaskId);
        upgradeTaskAddVo.setBatteryModel(taskInfo.getBmsVersion());
        // Maps the lowercased packet type to the chosen file id and is filled only for types with
        // a non-blank id. Because it is a LinkedHashMap and BDU is handled first, a BDU entry
        // comes before a BMS entry.
        LinkedHashMap<String, String> upgradeFileMap = new LinkedHashMap<>();
        upgradeTaskAddVo.setMap(upgradeFileMap);
        // Keyed "deviceId-type"; a true entry marks a device whose version already equals the
        // target file's version for that type.
        Map<String, Boolean> isSkips = new HashMap<>();
        String bms = taskInfo.getBms();
        String bdu = taskInfo.getBdu();
        // 需要升级的设备
        Set<String> upgradeDeviceSet = new HashSet<>();
        List<String> upgradeDeviceList = new ArrayList<>();
        // BDU runs before BMS, which fixes the order of entries in upgradeFileMap and of rows in
        // list. Both calls add into the same upgradeDeviceSet, so a device needing either upgrade
        // appears once.
        setUpgradeTaskInfo(
            taskInfo, list, ids, deviceBduVersionMap, upgradeTaskId, upgradeFileMap, isSkips, bdu, UpgradePacketType.BDU.getValue().toLowerCase(), upgradeDeviceSet);
        setUpgradeTaskInfo(
            taskInfo, list, ids, deviceBmsVersionMap, upgradeTaskId, upgradeFileMap, isSkips, bms, UpgradePacketType.BMS.getValue().toLowerCase(), upgradeDeviceSet);
        // When no device needs any upgrade, no task is created and the rows keep their upgrade
        // status unset. analyze still inserts them.
        if (CollectionUtils.isEmpty(upgradeDeviceSet)) {
            log.warn("no device need upgrade");
            return;
        }
        upgradeDeviceList.addAll(upgradeDeviceSet);
        upgradeTaskAddVo.setDevices(upgradeDeviceList);
        upgradeThings(taskInfo, upgradeTaskId, upgradeTaskAddVo, isSkips);

        // Blocks the calling thread, checking every checkSleepMill milliseconds. The loop ends
        // only when checkTaskWhetherEnd reports the task done for this device count. An interrupt
        // during the sleep throws InterruptedException, which analyze turns into FAILED.
        while (true) {
            if (upgradeTaskService.checkTaskWhetherEnd(upgradeTaskId, upgradeDeviceList.size())) {
                log.info("InspectVersionUpgradeServiceImpl upgrade task completed");
                break;
            }
            Thread.sleep(checkSleepMill);
        }
        // Merges the task's per-device results into the rows and version maps, and only after the
        // task has ended.
        setUpgradeStatus(deviceBmsVersionMap, deviceBduVersionMap, list, upgradeTaskId);
    }

    /**
     * upgrade things
     *
     * @param taskInfo
     * @param upgradeTaskId
     * @param upgradeTaskAddVo
     * @param isSkips
     * @throws Exception
     */
    private void upgradeThings(InspectionTaskExecuteInfoBean taskInfo,
        String upgradeTaskId,
        UpgradeTaskAddVo upgradeTaskAddVo,
        Map<String, Boolean> isSkips) throws Exception {
        log.info("InspectVersionUpgradeServiceImpl upgrade task is {}, and need skip map is {}", upgradeTaskAddVo, isSkips);
        // The task is registered first and its id is saved on the inspection record; execution
        // starts only after both steps.
        upgradeTaskService.addUpgradeTask(upgradeTaskAddVo, false, isSkips, upgradeTaskId);
        inspectionMapper.updateUpgradeTaskId(taskInfo.getId(), upgradeTaskId);
        log.info("InspectVersionUpgradeServiceImpl start upgrade task");
        upgradeTaskService.executeUpgradeTask(upgradeTaskId, false);
    }

    /**
     * set upgrade status
     *
     * @param deviceBmsVersionMap
     * @param deviceBduVersionMap
     * @param list
     * @param upgradeTaskId
     */
    private void setUpgradeStatus(Map<String, String> deviceBmsVersionMap,
        Map<String, String> deviceBduVersionMap,
        List<InspectionUpgradeDetailBean> list,
        String upgradeTaskId) {
        // The returned statuses are keyed "deviceId-type", the same shape as the isSkips keys and
        // the key built below.
        Map<String, String> upgradeTaskDeviceStatusInfoBeanMap = upgradeTaskService.selectUpgradeTaskDeviceInfoBeanById(upgradeTaskId);
        for (InspectionUpgradeDetailBean upgradeDetailBean : list) {
            StringBuilder key = new StringBuilder();
            String device = upgradeDetailBean.getDeviceId();
            String type = upgradeDetailBean.getType();
            key.append(device).append("-").append(type);
            String status = upgradeTaskDeviceStatusInfoBeanMap.get(key.toString());
            // Only rows with result true, meaning those scheduled for upgrade, receive an upgrade
            // status. A row whose key has no status in the map counts as failed.
            if (upgradeDetailBean.getResult()) {
                if (UpgradeTaskStatusEnum.SUCCESS.getValue().equals(status)) {
                    upgradeDetailBean.setUpgradeStatus(true);
                } else {
                    // Dropping the device from its type's map makes insertDeviceStatus record it
                    // as failed.
                    removeFailedTask(deviceBduVersionMap, deviceBmsVersionMap, type, device);
                    upgradeDetailBean.setUpgradeStatus(false);
                }
            }
        }
    }

    /**
     * remove failed task
     *
     * @param deviceBduVersionMap
     * @param deviceBmsVersionMap
     * @param type
     * @param device
     */
    private void removeFailedTask(Map<String, String> deviceBduVersionMap,
        Map<String, String> deviceBmsVersionMap,
        String type,
        String device) {
        // Type strings other than the BDU or BMS value leave both maps unchanged.
        if (UpgradePacketType.BDU.getValue().toLowerCase().equalsIgnoreCase(type)) {
            deviceBduVersionMap.remove(device);
        } else if (UpgradePacketType.BMS.getValue().toLowerCase().equalsIgnoreCase(type)) {
            deviceBmsVersionMap.remove(device);
        }
    }

    /**
     * set upgrade task info
     *
     * @param taskInfo
     * @param list
     * @param ids
     * @param deviceVersionMap
     * @param upgradeTaskId
     * @param upgradeFileMap
     * @param isSkips
     * @param upgradeFileId
     * @param type
     * @param upgradeDeviceSet
     * @throws BmsException
     */
    private void setUpgradeTaskInfo(InspectionTaskExecuteInfoBean taskInfo,
        List<InspectionUpgradeDetailBean> list,
        List<String> ids,
        Map<String, String> deviceVersionMap,
        String upgradeTaskId,
        LinkedHashMap<String, String> upgradeFileMap,
        Map<String, Boolean> isSkips,
        String upgradeFileId,
        String type,
        Set<String> upgradeDeviceSet) throws BmsException {
        // A non-blank file id registers the file under its type and compares every device against
        // the file's version. A blank id only writes rows for the devices.
        if (!StringUtils.isBlank(upgradeFileId)) {
            upgradeFileMap.put(type, upgradeFileId);
            // 获取升级文件info
            List<UpgradeFileInfoBean> listFile = upgradeFileMapper.selectByIds(
                Arrays.asList(upgradeFileId));
            checkListFile(upgradeFileId, type, listFile);
            // Only the first file returned is used, and its version is the upgrade target.
            UpgradeFileInfoBean upgradeFileInfoBean = listFile.get(0);
            String version = upgradeFileInfoBean.getVersion();
            handleAllDevices(
                taskInfo, list, ids, deviceVersionMap, upgradeTaskId, isSkips, type, version, upgradeDeviceSet);
        } else {
            // No file was chosen for this type. Each device still gets a row with its current
            // version, an empty file list, result false and the task id, but it is not added to
            // the upgrade set.
            for (String device : ids) {
                String originVersion = deviceVersionMap.get(device);
                InspectionUpgradeDetailBean inspectionUpgradeDetailBean = new InspectionUpgradeDetailBean();
                list.add(inspectionUpgradeDetailBean);
                inspectionUpgradeDetailBean.setTaskId(taskInfo.getId());
                inspectionUpgradeDetailBean.setDeviceId(device);
                inspectionUpgradeDetailBean.setType(type);
                inspectionUpgradeDetailBean.setVersion(StringUtils.isBlank(originVersion) ? UNKNOWN : originVersion);
                inspectionUpgradeDetailBean.setFileIds(JSON.toJSONString(new ArrayList<>()));
                inspectionUpgradeDetailBean.setResult(false);
                inspectionUpgradeDetailBean.setUpgradeTaskId(upgradeTaskId);
            }
        }
    }

    /**
     * handle all devices
     *
     * @param taskInfo
     * @param list
     * @param ids
     * @param deviceVersionMap
     * @param upgradeTaskId
     * @param isSkips
     * @param type
     * @param version
     * @param upgradeDeviceSet
     */
    private void handleAllDevices(InspectionTaskExecuteInfoBean taskInfo, List<InspectionUpgradeDetailBean> list, List<String> ids, Map<String, String> deviceVersionMap,
        String upgradeTaskId, Map<String, Boolean> isSkips, String type, String version, Set<String> upgradeDeviceSet) {
        for (String device : ids) {
            // Null when the device had no reading for this type.
            String originVersion = deviceVersionMap.get(device);
            InspectionUpgradeDetailBean inspectionUpgradeDetailBean = new InspectionUpgradeDetailBean();
            list.add(inspectionUpgradeDetailBean);
            inspectionUpgradeDetailBean.setTaskId(taskInfo.getId());
            inspectionUpgradeDetailBean.setDeviceId(device);
            inspectionUpgradeDetailBean.setType(type);
            inspectionUpgradeDetailBean.setVersion(StringUtils.isBlank(originVersion) ? UNKNOWN : originVersion);
            inspectionUpgradeDetailBean.setFileIds(JSON.toJSONString(new ArrayList<>()));
            inspectionUpgradeDetailBean.setUpgradeTaskId(upgradeTaskId);
            // Result true marks the row as scheduled for upgrade. It is reset to false below when
            // the version already matches.
            inspectionUpgradeDetailBean.setResult(true);
            StringBuilder skipKey = new StringBuilder();
            skipKey.append(device).append("-").append(type);
            // Null becomes "" so the comparisons below never see null.
            originVersion = originVersion == null ? "" : originVersion;
            if (StringUtils.isBlank(originVersion)) {
                log.warn("InspectVersionUpgradeServiceImpl, device {} not get {} originVersion, need upgrade", device, type);
                // Storing "" gives the device a key, so it can pass in insertDeviceStatus once the
                // upgrade succeeds. setUpgradeStatus removes the key again on failure.
                deviceVersionMap.put(device, originVersion);
                upgradeDeviceSet.add(device);
            } else if (originVersion.equalsIgnoreCase(version)) {
                inspectionUpgradeDetailBean.setResult(false);
                isSkips.put(skipKey.toString(), true);
            } else {
                upgradeDeviceSet.add(device);
            }
        }
    }

    /**
     * check list file
     *
     * @param upgradeFileId
     * @param type
     * @param listFile
     * @throws BmsException
     */
    private void checkListFile(String upgradeFileId, String type, List<UpgradeFileInfoBean> listFile)
        throws BmsException {
        // An empty or null lookup for a non-blank id aborts the whole check with BmsException,
        // which analyze reports as FAILED.
        if (CollectionUtils.isEmpty(listFile)) {
            log.error("InspectVersionUpgradeServiceImpl can't find {} upgrade file by id {}", type, upgradeFileId);
            throw new BmsException("can't find upgrade file by id");
        }
    }

    /**
     * 获取正常的设备(设备id以及版本信息映射)
     *
     * @param realTimeDataList
     * @param deviceVersionMap
     * @param mpId
     */
    private void getNormalDeviceAndMapValueByDevice(List<RealTimeData> realTimeDataList,
        Map<String, String> deviceVersionMap,
        String mpId) {
        // Readings with another mp id are ignored. When a device has several matching readings,
        // the last one in the list wins, and devices with no match get no key.
        for (RealTimeData realTimeData : realTimeDataList) {
            if (mpId.equals(realTimeData.getMpId())) {
                deviceVersionMap.put(realTimeData.getDeviceId(), realTimeData.getVal());
            }
        }
    }

    /**
     * insert device status
     *
     * @param deviceInfoList
     * @param taskId
     * @param bmsIds
     * @param bduIds
     */
    public void insertDeviceStatus(List<DeviceInfo> deviceInfoList, String taskId, Set<String> bmsIds, Set<String> bduIds) {
        List<InspectionDeviceStatusBO> boList = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            InspectionDeviceStatusBO bean = new InspectionDeviceStatusBO();
            bean.setTaskId(taskId);
            // Item 7, the same number that ends this service's bean name.
            bean.setItem(7);
            bean.setDeviceId(deviceInfo.getId());
            // A device passes only if it has a key in both sets. For example, a device with a BMS
            // entry but no BDU entry is recorded as false.
            if (bmsIds.contains(deviceInfo.getId()) && bduIds.contains(deviceInfo.getId())) {
                bean.setResult(true);
            } else {
                bean.setResult(false);
            }
            boList.add(bean);
        }
        // One batch insert with a row for every task device, even when both sets are empty.
        inspectionMapper.insertInspectionDeviceStatus(boList);
    }
}
