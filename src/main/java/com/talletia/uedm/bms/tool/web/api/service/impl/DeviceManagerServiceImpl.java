/*
 * Manages BMS device records. Adding a device validates the request, removes any stored device at
 * the same channel and address, opens a protocol connection for each requested address, and then
 * inserts all new rows in one batch. Deleting a device closes its connection before removing its
 * row and its login data. Queries pass straight to the mapper. addDevice runs in a transaction,
 * and when a later step fails it closes the connections it already opened before rethrowing the
 * error as a BusinessException.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.constant.BmsType;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AddDeviceVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoQuery;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.LoginService;
import com.talletia.uedm.bms.tool.web.common.enums.CommTypeEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 功能描述:设备接口实现类
 *
 */
@Service
public class DeviceManagerServiceImpl implements DeviceManagerService {


    private static final Logger log = LoggerFactory.getLogger(DeviceManagerServiceImpl.class);
    @Autowired
    private LoginService loginService;
    @Autowired
    private BmsService bmsService;
    @Autowired
    private DeviceInfoMapper deviceInfoMapper;

    /**
     * LEFT is the inclusive lower bound for both checks; CHANNEL_RIGHT caps the COM port number at
     * 20 and CHANNEL_ADDRESS caps each device address at 64, both inclusive through isBetween.
     */
    private static final int LEFT = 1;
    private static final int CHANNEL_RIGHT = 20;
    private static final int CHANNEL_ADDRESS = 64;


    @Override
    public void deleteDevices(List<String> ids) {
        List<DeviceInfoVo> deviceInfoVos = deviceInfoMapper.queryByIds(ids);
        for (DeviceInfoVo deviceInfoVo : deviceInfoVos) {
            try {
                bmsService.tryCloseConnection(deviceInfoVo.getId());
                deviceInfoMapper.deleteById(deviceInfoVo.getId());
                loginService.deleteDeviceData(deviceInfoVo.getId());
            } catch (Exception e) {
                log.error("{} delete data failed", deviceInfoVo, e);
            }

        }
    }

    /**
     * Does the same three steps as deleteDevices but without catching, so any failure reaches the
     * caller; addDevice depends on that to abort its loop.
     */
    public void deleteDevice(String id) {
        bmsService.tryCloseConnection(id);
        deviceInfoMapper.deleteById(id);
        loginService.deleteDeviceData(id);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addDevice(AddDeviceVo addDeviceVo) {
        log.info("addDevice addDeviceVo:{}", addDeviceVo);
        // Validation runs outside the try, so a VERIFICATION_FAILURE reaches the caller directly;
        // no connection has been opened at this point.
        checkParam(addDeviceVo);
        List<DeviceInfo> list = new ArrayList<>();
        try {
            // checkParam does not check the BMS type, so an unknown name makes Enum.valueOf throw
            // here and ends in the catch as StatusCode.FAILED.
            BmsType bmsType = BmsType.valueOf(addDeviceVo.getBmsType());
            for (AddressDetectResult item : addDeviceVo.getList()) {
                // Any existing device at this channel and address is deleted, connection included,
                // before the new one is built. For example, adding COM3 address 5 twice leaves one
                // row with a fresh UUID.
                DeviceInfo existDevice = selectOne(addDeviceVo.getChannelNum(), item.getAddress());
                if (existDevice != null) {
                    deleteDevice(existDevice.getId());
                }
                // checkRange has already parsed this address, so the parse succeeds here; the row
                // keeps the string and the connection gets the int.
                int address = Integer.parseInt(item.getAddress());
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setId(UUID.randomUUID().toString());
                deviceInfo.setChannelNum(addDeviceVo.getChannelNum());
                deviceInfo.setCommType(addDeviceVo.getCommType());
                deviceInfo.setBmsVersion(addDeviceVo.getBmsVersion());
                deviceInfo.setBmsType(addDeviceVo.getBmsType());
                deviceInfo.setAddress(item.getAddress());
                deviceInfo.setSerialNum(item.getSerialNum());
                BmsVersion bmsVersion = BmsVersion.valOf(addDeviceVo.getBmsVersion());
                DeviceInf connectInf = new DeviceInf();
                connectInf.setSerialPort(addDeviceVo.getChannelNum());
                connectInf.setBmsVersion(bmsVersion);
                connectInf.setBmsType(bmsType);
                connectInf.setAddress(address);
                connectInf.setDeviceId(deviceInfo.getId());
                // A device joins list only after openConnection returns, so list holds exactly the
                // devices whose connections opened.
                bmsService.openConnection(connectInf);
                list.add(deviceInfo);
            }
            // Every row is inserted in one batch after all connections opened; if the insert
            // throws, the catch closes every one of them.
            deviceInfoMapper.insertList(list);
        } catch (Exception e) {
            for (DeviceInfo opened : list) {
                // The rows are not stored yet, so each connection is found from the row itself.
                bmsService.tryCloseConnection(bmsService.getDeviceInf(opened));
            }
            // A BusinessException keeps its own status code; any other exception is logged and
            // replaced by FAILED. Because rollbackFor covers Exception, row deletions made earlier
            // in this call are rolled back too.
            if (e instanceof BusinessException) {
                throw (BusinessException) e;
            }
            log.info("addDevice fail", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }


    /**
     * Builds a filter holding only channel and address, and returns the first match or null when
     * selectList finds none.
     */
    public DeviceInfo selectOne(String portName, String address) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setChannelNum(portName);
        deviceInfo.setAddress(address);
        List<DeviceInfo> list = selectList(deviceInfo);
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }

    /**
     * 根据设备id查询设备信息
     *
     * @param deviceId 设备ID
     * @return DeviceInfo 设备信息
     */
    @Override
    public DeviceInfo selectById(String deviceId) {
        return deviceInfoMapper.selectById(deviceId);
    }

    private void checkParam(AddDeviceVo addDeviceVo) {
        // Rejects a blank version, channel or comm type and an empty device list. The version must
        // then equal some BmsVersion.getVersion and the comm type some CommTypeEnum.getName
        // exactly, with case counting.
        if (StringUtils.isAnyBlank(addDeviceVo.getBmsVersion(), addDeviceVo.getChannelNum(), addDeviceVo.getCommType()) || CollectionUtils.isEmpty(addDeviceVo.getList())) {
            throw new BusinessException(StatusCode.VERIFICATION_FAILURE);
        }
        List<String> version = Arrays.stream(BmsVersion.values()).map(BmsVersion::getVersion).collect(Collectors.toList());
        List<String> type = Arrays.stream(CommTypeEnum.values()).map(CommTypeEnum::getName).collect(Collectors.toList());
        if (!version.contains(addDeviceVo.getBmsVersion()) || !type.contains(addDeviceVo.getCommType())) {
            throw new BusinessException(StatusCode.VERIFICATION_FAILURE);
        }

        checkRange(addDeviceVo);
    }


    /**
     * 校验串口号和地址范围
     *
     * @param addDeviceVo 新增设备参数
     */
    public void checkRange(AddDeviceVo addDeviceVo) {
        // The channel must start with "COM" followed by digits; "COM3" gives 3, which passes
        // 1..20, while "COM21" or "com3" is rejected. replace strips every "COM", not only the
        // leading one.
        if (!addDeviceVo.getChannelNum().startsWith("COM")) {
            throw new BusinessException(StatusCode.VERIFICATION_FAILURE);
        }
        int channel = covertInt(addDeviceVo.getChannelNum().replace("COM", ""));
        isBetween(channel, LEFT, CHANNEL_RIGHT);
        for (AddressDetectResult item : addDeviceVo.getList()) {
            // Each address must parse to an int in 1..64, so "0" or "65" fails validation.
            int i = covertInt(item.getAddress());
            isBetween(i, LEFT, CHANNEL_ADDRESS);
        }
    }

    /**
     * Turns a NumberFormatException into VERIFICATION_FAILURE, so a blank or non-numeric value
     * counts as a validation error.
     */
    public int covertInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new BusinessException(StatusCode.VERIFICATION_FAILURE);
        }
    }

    /**
     * Both bounds are inclusive; the method signals failure only by throwing.
     */
    private void isBetween(int price, int start, int end) {
        if (price < start || price > end) {
            throw new BusinessException(StatusCode.VERIFICATION_FAILURE);
        }
    }

    @Override
    public List<DeviceInfoVo> query(DeviceInfoQuery deviceInfoQuery) {
        List<DeviceInfoVo> deviceInfoVoList = deviceInfoMapper.query(deviceInfoQuery);
        return deviceInfoVoList;
    }



    @Override
    public List<DeviceInfo> selectList(DeviceInfo deviceInfo) {
        return deviceInfoMapper.selectList(deviceInfo);
    }

    @Override
    public String getDevName(@NotNull DeviceInfoVo deviceInfo) {
        // With version "V1", channel "COM3", address "5" and serial "SN1" the result is
        // "V1-COM3(5)-SN1"; a null field is appended as the text "null".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(deviceInfo.getBmsVersion())
                .append("-")
                .append(deviceInfo.getChannelNum())
                .append("(")
                .append(deviceInfo.getAddress())
                .append(")-")
                .append(deviceInfo.getSerialNum());
        return stringBuffer.toString();
    }


}
