/*
 * For each device in an inspection task, this writes every enabled set-type point standard value
 * to the device through the parameter-setting service. It records the value the real-time data
 * held beforehand and whether the write succeeded, then gives each device a pass/fail status.
 * analyze reads the real-time values keyed as "deviceId_mpId". It has getResultList fill two lists
 * that the caller owns, then hands them to insertCheck, all inside one transaction. After a
 * device's points are set, its parameters and alarm attributes are fetched again. Failures in that
 * fetch are only logged.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.google.common.collect.Lists;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterSetBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.PointStandard;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamSetReq;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionParameterSetMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.api.service.ParamSettingService;
import com.talletia.uedm.bms.tool.web.util.GlobalConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * @Title: InspectionParameterSetServiceImpl
 */
@Service(value = "INSPECT_EXECUTE_PREFIX_2")
public class InspectionParameterSetServiceImpl implements InspectExecuteService {
    private static final Logger log = LoggerFactory.getLogger(InspectionParameterSetServiceImpl.class);

    @Autowired
    private DeviceInfoMapper deviceInfoMapper;

    @Autowired
    private RealTimeDataMapper realTimeDataMapper;

    @Autowired
    private InspectionParameterSetMapper inspectionParameterSetMapper;

    @Autowired
    private InspectionMapper inspectionMapper;

    @Autowired
    private ParamSettingService paramSettingService;

    @Autowired
    private BmsService bmsService;

    /**
     * Sets the standard parameter values on the task's devices and stores the results.
     *
     * @param taskInfo
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void analyze(InspectionTaskExecuteInfoBean taskInfo) {
        List<DeviceInfo> deviceInfoVos = taskInfo.getDeviceInfoList();
        List<String> deviceIds = deviceInfoVos.stream().map(DeviceInfo::getId).collect(Collectors.toList());

        // Keys follow the same "deviceId_mpId" format that getResultList builds for its lookups.
        Map<String, String> realTimeValue = this.getRealTimeValue(deviceIds);
        log.info("Inspection parameter set realTimeValue size;{}", realTimeValue.size());
        List<InspectionParameterSetBean> setBeans = new ArrayList<>();
        List<InspectionDeviceStatusBO> inspectionDeviceStatusBOS = new ArrayList<>();
        // 生成结果
        this.getResultList(taskInfo, realTimeValue, setBeans, inspectionDeviceStatusBOS);
        // 持久化
        this.insertCheck(taskInfo.getId(), setBeans, inspectionDeviceStatusBOS);
    }

    /**
     * Fills the per-point results and the per-device status list.
     *
     * @param taskInfo
     */
    private void getResultList(InspectionTaskExecuteInfoBean taskInfo, Map<String, String> realTimeValue,
                               List<InspectionParameterSetBean> setBeans, List<InspectionDeviceStatusBO> inspectionDeviceStatusBOS) {
        for (DeviceInfo deviceInfo : taskInfo.getDeviceInfoList()) {
            // Starts as passing, so a device with no enabled set-type points counts as passing.
            // Any single failed point turns it to FALSE for the whole device.
            Boolean result = Boolean.TRUE;
            InspectionDeviceStatusBO inspectionDeviceStatusBO = new InspectionDeviceStatusBO();
            for (PointStandard pointStandard : taskInfo.getInspectionStandard().getPointStandardList()) {
                // BooleanUtils.isFalse is false for a null flag, so a point with a null enable
                // flag is still processed. Only an explicit false, or a type other than the set
                // type, skips it.
                if (BooleanUtils.isFalse(pointStandard.getEnable()) || !GlobalConst.POINT_TYPE_SET.equals(pointStandard.getType())) {
                    continue;
                }
                String mpId = pointStandard.getId();

                // For example, device "D1" and point "P7" look up "D1_P7". If there is no
                // real-time row, the before-value is stored as null.
                InspectionParameterSetBean inspectionParameterSetBean = this
                        .inspectionParameterCheck(taskInfo.getId(), deviceInfo.getId(), mpId,
                                realTimeValue.get(deviceInfo.getId() + "_" + mpId), pointStandard.getValue());
                setBeans.add(inspectionParameterSetBean);
                // The bean's result comes from a primitive boolean, so it is never null here and a
                // failed point always flips the device result.
                if (BooleanUtils.isFalse(inspectionParameterSetBean.getResult())) {
                    result = Boolean.FALSE;
                }
            }
            inspectionDeviceStatusBO.setDeviceId(deviceInfo.getId());
            inspectionDeviceStatusBO.setResult(result);
            inspectionDeviceStatusBO.setTaskId(taskInfo.getId());
            inspectionDeviceStatusBO.setItem(2);
            inspectionDeviceStatusBOS.add(inspectionDeviceStatusBO);
            // 刷新参数
            this.refreshParams(deviceInfo.getId());
        }
    }

    /**
     * If fetchParam throws, fetchAlarmAttr is skipped. The exception is caught and logged, so one
     * device's refresh failure neither stops the loop nor rolls back the surrounding transaction.
     */
    public void refreshParams(String deviceId) {
        try {
            bmsService.fetchParam(deviceId);
            bmsService.fetchAlarmAttr(deviceId);
        } catch (Exception e) {
            log.error("Refresh params error after parameter settings.", e);
        }
    }

    /**
     * Any exception from doCheckAndSetValue is logged and recorded as a failed result rather than
     * propagated. The returned bean is built the same way whether the write succeeded or failed.
     */
    public InspectionParameterSetBean inspectionParameterCheck(String taskId, String deviceId, String mpId,
                                                               String realtimeValue, String standardValue) {
        boolean result;
        try {
            ParamSetReq param = new ParamSetReq();
            param.setMpId(mpId);
            param.setVal(standardValue);
            param.setDeviceId(deviceId);
            result = paramSettingService.doCheckAndSetValue(param);
        } catch (Exception e) {
            log.error("InspectionParameterSetServiceImpl set value fail:{}", mpId, e);
            result = Boolean.FALSE;
        }
        InspectionParameterSetBean inspectionParameterSetBean = new InspectionParameterSetBean();
        inspectionParameterSetBean.setTaskId(taskId);
        inspectionParameterSetBean.setDeviceId(deviceId);
        inspectionParameterSetBean.setMpId(mpId);
        inspectionParameterSetBean.setBeforeValue(realtimeValue);
        inspectionParameterSetBean.setStandardValue(standardValue);
        inspectionParameterSetBean.setResult(result);
        return inspectionParameterSetBean;
    }

    /**
     * 获取实时数据键值对：设备id_测点id:值
     *
     * @param deviceIds
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public Map<String, String> getRealTimeValue(List<String> deviceIds) {
        List<RealTimeData> realTimeData = realTimeDataMapper.selectByDeviceIds(deviceIds);
        // Collectors.toMap throws IllegalStateException if two rows share a device and point. It
        // throws NullPointerException if a row's value is null.
        return realTimeData.stream().collect(Collectors.toMap(object -> object.getDeviceId() + "_" + object.getMpId(), RealTimeData::getVal));
    }

    /**
     * Replaces the stored results of the task, in batches.
     *
     * @param taskId
     * @param setBeans
     * @param inspectionDeviceStatusBOS
     */
    public void insertCheck(String taskId, List<InspectionParameterSetBean> setBeans,
                            List<InspectionDeviceStatusBO> inspectionDeviceStatusBOS) {
        // With no point results, nothing is deleted or inserted, so the device status rows are not
        // written either, even when devices were processed.
        if (CollectionUtils.isEmpty(setBeans)) {
            return;
        }
        // Earlier point results for the task are removed first, so re-running the task replaces
        // them. Device status rows are not deleted here.
        inspectionParameterSetMapper.deleteByTaskId(taskId);

        // Batches of 400 keep each insert bounded: 1000 beans become inserts of 400, 400 and 200.
        Lists.partition(setBeans, 400).forEach(list -> {
            inspectionParameterSetMapper.insertList(list);
        });
        Lists.partition(inspectionDeviceStatusBOS, 400).forEach(list -> {
            inspectionMapper.insertInspectionDeviceStatus(list);
        });
    }
}
