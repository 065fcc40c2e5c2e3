/*
 * Runs inspection item 1, the parameter check, under the bean name that the item runner looks up.
 * For each device it compares the stored real-time value of each enabled check-type measure point
 * with the standard's expected value. Number types are compared at two decimal places and all
 * other types as exact strings. It builds one result row per device and point and one pass or fail
 * row per device, then stores both inside one transaction that rolls back on any exception.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.google.common.collect.Lists;
import com.talletia.uedm.bms.tool.protocol.constant.DataType;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterCheckBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.PointStandard;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionParameterCheckMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MeasurePointMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.util.GlobalConst;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service(value = "INSPECT_EXECUTE_PREFIX_1")
public class InspectionParameterCheckServiceImpl implements InspectExecuteService {

    private static final Logger log = LoggerFactory.getLogger(InspectionParameterCheckServiceImpl.class);

    @Autowired
    private DeviceInfoMapper deviceInfoMapper;

    @Autowired
    private RealTimeDataMapper realTimeDataMapper;

    @Autowired
    private MeasurePointMapper measurePointMapper;

    @Autowired
    private InspectionParameterCheckMapper inspectionParameterCheckMapper;

    @Autowired
    private InspectionMapper inspectionMapper;

    /**
     * 执行参数检查逻辑
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void analyze(InspectionTaskExecuteInfoBean taskInfo) {
        List<DeviceInfo> deviceInfoVos = taskInfo.getDeviceInfoList();
        List<String> deviceIds = deviceInfoVos.stream().map(DeviceInfo::getId).collect(Collectors.toList());
        log.info("deviceIds size:{}", deviceIds.size());
        //2.获取巡检标准中的测点id
        List<PointStandard> pointStandardList = taskInfo.getInspectionStandard().getPointStandardList();
        List<String> pointIds = pointStandardList.stream().map(PointStandard::getId).collect(Collectors.toList());
        // Measure point data types are looked up for every point in the standard, including
        // disabled ones; a point with no row has no data type and is later compared as a string.
        List<MeasurePoint> measurePoints = measurePointMapper.selectByIds(pointIds);
        // Collectors.toMap throws IllegalStateException if two measure points share an id.
        Map<String, String> mpIdToDataType = measurePoints.stream().collect(Collectors.toMap(MeasurePoint::getId, MeasurePoint::getDataType));
        //3.获取对应设备和测点的实时数据
        Map<String, String> realTimeValue = getRealTimeValue(deviceIds);
        log.info("realTimeValue size;{}", realTimeValue.size());
        //4.对比设备测点标准值与实际值：记录结果
        List<InspectionParameterCheckBean> checkBeans = new ArrayList<>();
        List<InspectionDeviceStatusBO> inspectionDeviceStatusBOS = new ArrayList<>();

        // Fills checkBeans and inspectionDeviceStatusBOS in place; insertCheck then writes them.
        getResultList(taskInfo, realTimeValue, checkBeans, inspectionDeviceStatusBOS, mpIdToDataType);
        insertCheck(taskInfo.getId(), checkBeans, inspectionDeviceStatusBOS);

    }


    private void getResultList(InspectionTaskExecuteInfoBean taskInfo, Map<String, String> realTimeValue,
                               List<InspectionParameterCheckBean> checkBeans,
                               List<InspectionDeviceStatusBO> inspectionDeviceStatusBOS,
                               Map<String, String> mpIdToDataType) {
        // A device starts as passing and fails if any checked point fails; a device with no
        // enabled check-type points is recorded as passing.
        for (DeviceInfo deviceInfo : taskInfo.getDeviceInfoList()) {
            Boolean result = Boolean.TRUE;
            InspectionDeviceStatusBO inspectionDeviceStatusBO = new InspectionDeviceStatusBO();
            for (PointStandard pointStandard : taskInfo.getInspectionStandard().getPointStandardList()) {
                // BooleanUtils.isFalse treats a null enable flag as enabled, so only an explicit
                // false skips the point.
                if (BooleanUtils.isFalse(pointStandard.getEnable()) || !GlobalConst.POINT_TYPE_CHECK.equals(pointStandard.getType())) {
                    //未开启、不是参数检查的忽略
                    continue;
                }
                String mpId = pointStandard.getId();
                InspectionParameterCheckBean inspectionParameterCheckBean
                        = inspectionParameterCheck(taskInfo.getId(), deviceInfo.getId(), mpId,
                        realTimeValue.get(deviceInfo.getId() + "_" + mpId), pointStandard.getValue(), mpIdToDataType.get(mpId));
                checkBeans.add(inspectionParameterCheckBean);
                if (BooleanUtils.isFalse(inspectionParameterCheckBean.getResult())) {
                    result = Boolean.FALSE;
                }
            }
            inspectionDeviceStatusBO.setDeviceId(deviceInfo.getId());
            inspectionDeviceStatusBO.setResult(result);
            inspectionDeviceStatusBO.setTaskId(taskInfo.getId());
            inspectionDeviceStatusBO.setItem(1);
            inspectionDeviceStatusBOS.add(inspectionDeviceStatusBO);
        }

    }

    /**
     * Number types are scaled to two places with RoundingMode.UP (away from zero) and compared by
     * value. Example: real-time "3.201" becomes 3.21 and matches standard "3.21"; "3.2" matches
     * "3.20" because compareTo ignores scale. A blank real-time value fails, and text that is not
     * a number makes BigDecimal throw.
     */
    public InspectionParameterCheckBean inspectionParameterCheck(String taskId, String deviceId, String mpId, String realtimeValue, String standardValue,
                                                                 String dataType) {
        Boolean result;
        if (DataType.NUMBER.getCode().equals(dataType) || DataType.UNSIGNED_NUMBER.getCode().equals(dataType)) {
            BigDecimal realtime = StringUtils.isBlank(realtimeValue) ? null : new BigDecimal(realtimeValue).setScale(2, RoundingMode.UP);
            BigDecimal standard = new BigDecimal(standardValue).setScale(2, RoundingMode.UP);
            result = null == realtime ? Boolean.FALSE : standard.compareTo(realtime) == 0;
        } else {
            // Non-number types must match exactly and are case-sensitive; a null real-time value
            // fails.
            result = standardValue.equals(realtimeValue);
        }
        InspectionParameterCheckBean inspectionParameterCheckBean = new InspectionParameterCheckBean();
        inspectionParameterCheckBean.setTaskId(taskId);
        inspectionParameterCheckBean.setDeviceId(deviceId);
        inspectionParameterCheckBean.setMpId(mpId);
        inspectionParameterCheckBean.setRealtimeValue(realtimeValue);
        inspectionParameterCheckBean.setStandardValue(standardValue);
        inspectionParameterCheckBean.setResult(result);
        return inspectionParameterCheckBean;
    }

    public Map<String, String> getRealTimeValue(List<String> deviceIds) {
        List<RealTimeData> realTimeData = realTimeDataMapper.selectByDeviceIds(deviceIds);
        // Builds lookup keys in the form "deviceId_mpId". toMap throws if two rows share a device
        // and point, or if any val is null.
        return realTimeData.stream().collect(Collectors.toMap(object -> object.getDeviceId() + "_" + object.getMpId(), RealTimeData::getVal));
    }

    /**
     * 批量保存巡检检查项内容
     */
    public void insertCheck(String taskId, List<InspectionParameterCheckBean> checkBeans, List<InspectionDeviceStatusBO> inspectionDeviceStatusBOS) {
        // With no check rows, nothing is deleted or inserted, and the per-device status rows are
        // skipped too.
        if (CollectionUtils.isEmpty(checkBeans)) {
            return;
        }
        // Only parameter check rows are deleted before the insert, so a rerun of item 1 replaces
        // its earlier per-point results.
        inspectionParameterCheckMapper.deleteByTaskId(taskId);
        //每次插入400个
        Lists.partition(checkBeans, 400).forEach((List<InspectionParameterCheckBean> list) -> inspectionParameterCheckMapper.insertList(list));
        //每次插入400个
        Lists.partition(inspectionDeviceStatusBOS, 400).forEach((List<InspectionDeviceStatusBO> list) -> inspectionMapper.insertInspectionDeviceStatus(list));

    }

}
