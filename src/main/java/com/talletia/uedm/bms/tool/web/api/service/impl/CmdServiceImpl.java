/*
 * Runs device commands for the web layer: reading and setting a device's clock and sending a
 * remote control point, each only after ChannelStatusManager confirms that no task is running.
 * Remote control first checks that the configured role is allowed the measure point for the
 * device's BMS version. Clock failures from the BMS layer are reported as BusinessException with
 * COMMUNICATION_EXCEPTION.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.mapper.MpPermissionMapper;
import com.talletia.uedm.bms.tool.web.api.service.CmdService;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 命令服务实现类
 */
@Service
public class CmdServiceImpl implements CmdService {

    private static final Logger log = LoggerFactory.getLogger(CmdServiceImpl.class);
    @Autowired
    private BmsService bmsService;

    @Autowired
    private BmsToolConfiguration bmsToolConfiguration;

    @Autowired
    private MpPermissionMapper mpPermissionMapper;

    @Autowired
    private DeviceManagerService deviceManagerService;

    @Override
    public String getDeviceTime(String deviceId) {

        try {
            // 判断是否有正在执行的任务
            ChannelStatusManager.assertNoTask();

            Date deviceTime = bmsService.getDeviceTime(deviceId);
            return DateTimeUtils.getStringTime(deviceTime);
        } catch (BmsException e) {
            log.error("getDeviceTime error", e);
            throw new BusinessException(StatusCode.COMMUNICATION_EXCEPTION);
        }
    }

    @Override
    public void setDeviceTime(String deviceId, String time) {
        try {

            // 判断是否有正在执行的任务
            ChannelStatusManager.assertNoTask();

            bmsService.setDeviceTime(deviceId, DateTimeUtils.getDateTime(time));
        } catch (Exception e) {
            log.error("setDeviceTime error", e);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new BusinessException(StatusCode.COMMUNICATION_EXCEPTION);
        }
    }

    @Override
    public void remoteControl(String deviceId, String mpId) throws BmsException {

        String role = bmsToolConfiguration.getRole();

        DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);

        AssertionUtils.notNull(deviceInfo, "Device info is null: " + deviceId);

        // The permission list depends on both the device's BMS version and the configured role; a
        // device id with no record fails at the assertion before this query runs.
        List<String> mpIdList = mpPermissionMapper.selectMpIdByRole(deviceInfo.getBmsVersion(), role);

        // Checked before the task check, so an unauthorized point is rejected even while a task is
        // running.
        if (!mpIdList.contains(mpId)) {
            throw new BusinessException(StatusCode.UNAUTHORIZED);
        }

        // 判断是否有正在执行的任务
        ChannelStatusManager.assertNoTask();

        // BmsException is declared rather than converted, so the caller decides how to report a
        // failed command.
        bmsService.remoteControl(deviceId, mpId);
    }
}
