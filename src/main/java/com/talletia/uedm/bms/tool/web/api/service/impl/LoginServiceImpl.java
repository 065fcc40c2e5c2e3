/*
 * Handles the login-side state of the tool. It checks an encrypted auth code, stores it, and
 * caches the decoded authorization in BmsToolConfiguration. getCacheAuthBean and currentRole later
 * read that cached bean, and clearAuthInfo replaces it with an empty bean instead of null. It also
 * reports a device's communication counters and connection details, and probes a serial port for
 * BMS addresses, marking those already registered. It counts or deletes a device's stored data
 * across several mappers, a service and a per-device snapshot directory.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;
import com.talletia.uedm.bms.tool.protocol.bean.CommunicationInfo;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.AuthCodeBean;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.SystemConfig;
import com.talletia.uedm.bms.tool.web.api.mapper.HistoryAlarmMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.HistoryDataMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.HistoryOperationRecordMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.LoginService;
import com.talletia.uedm.bms.tool.web.api.service.PointHistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.SystemConfigService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.exception.IllegalParameterException;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.AuthCodeUtils;
import com.talletia.uedm.bms.tool.web.util.CommonUtils;
import com.talletia.uedm.bms.tool.web.util.EncryptUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Title: LoginServiceImpl</p>
 */
@Service
public class LoginServiceImpl implements LoginService {

    private static final Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);

    /**
     * Joined with the role code to form the message key, for example role "admin" gives
     * "auth.role.name.admin".
     */
    public static final String ROLE_NAME_I18N_PREFIX = "auth.role.name.";

    @Autowired
    private BmsService bmsService;

    @Autowired
    private BmsToolConfiguration bmsToolConfiguration;

    @Resource
    private BmsToolProperties bmsToolProperties;

    @Resource
    private RealTimeDataMapper realTimeDataMapper;

    @Resource
    private HistoryDataService historyDataService;

    @Resource
    private HistoryDataMapper historyDataMapper;

    @Resource
    private HistoryAlarmMapper historyAlarmMapper;

    @Resource
    private HistoryOperationRecordMapper historyOperationRecordMapper;

    @Resource
    private DeviceManagerService deviceManagerService;

    @Resource
    private PointHistoryDataService pointHistoryDataService;

    @Resource
    private SystemConfigService systemConfigService;

    @Resource
    private AlarmAttributeService alarmAttributeService;

    @Override
    public String getAuthCode() {
        SystemConfig authCodeConfig = systemConfigService.getConfig("Auth-Code");
        // A missing "Auth-Code" row yields an empty string instead of null.
        return authCodeConfig == null ? "" : authCodeConfig.getContent();
    }

    @Override
    public void checkEncryptedAuthCode(String code) {
        log.info("Checking auth code.");
        String decrypt = EncryptUtil.decrypt(code, bmsToolProperties.getEncryptKey());
        // A blank decryption result means the code could not be decrypted with the configured key,
        // so it is rejected as an illegal parameter before any decoding.
        if (StringUtils.isBlank(decrypt)) {
            throw new IllegalParameterException();
        }
        AuthCodeBean authCodeBean = AuthCodeUtils.decodeAuthCode(decrypt);
        if (authCodeBean != null && authCodeBean.getIsValid()) {
            // The original encrypted code, not the decrypted text, is stored under the same key
            // that getAuthCode reads back.
            systemConfigService.saveConfig("Auth-Code", code);
            bmsToolConfiguration.setAuthCodeBean(authCodeBean);
        } else {
            throw new BusinessException(StatusCode.INVALID_CODE);
        }
    }

    public AuthCodeBean getCacheAuthBean() {
        AuthCodeBean authInfo = bmsToolConfiguration.getAuthCodeBean();
        // Only a null cache throws UNAUTHORIZED. After clearAuthInfo the cache holds an empty,
        // non-null bean, so this returns it.
        if (authInfo != null) {
            return authInfo;
        }
        throw new BusinessException(StatusCode.UNAUTHORIZED);
    }

    @Override
    public void clearAuthInfo() {
        // Stores an empty bean rather than null, so later reads such as currentRole get null
        // fields instead of a missing bean.
        bmsToolConfiguration.setAuthCodeBean(new AuthCodeBean());
    }

    @Override
    public Map<String, Integer> getCommunicationInfo(String deviceId) {
        Map<String, Integer> result = new HashMap<>();
        CommunicationInfo communicationInfo = bmsService.getCommunicationInfo(deviceId);
        // Maps the communication flag to 0 when communicating and 1 when not.
        result.put("state", communicationInfo.isCommunicationState() ? 0 : 1);
        result.put("sendPackets", communicationInfo.getSendNum());
        result.put("receivePackets", communicationInfo.getReceiveNum());
        return result;
    }

    @Override
    public Map<String, Object> getConnectionInfo(String deviceId) {
        DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
        // Asserts the device exists before its channel and address are read.
        AssertionUtils.notNull(deviceInfo, "Device info is null");
        Map<String, Object> result = new HashMap<>();
        result.put("sn", CommonUtils.getLocalSN());
        result.put("versionDate", bmsToolProperties.getVersionDate());
        result.put("channel", deviceInfo.getChannelNum());
        result.put("addr", deviceInfo.getAddress());
        return result;
    }

    @Override
    public List<Map<String, Object>> getAddressList() {
        List<Map<String, Object>> resList = new ArrayList<>();
        // Produces the fixed candidate addresses 1 through 128 inclusive: 128 maps, each with a
        // single "addr" entry.
        for (int i = 1; i <= 128; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("addr", i);
            resList.add(map);
        }
        return resList;
    }

    @Override
    @Transactional(rollbackFor = BusinessException.class)
    public void deleteDeviceData(String deviceId) {
        try {
            realTimeDataMapper.deleteByDevice(deviceId);
            historyDataMapper.deleteByDevice(deviceId);
            historyAlarmMapper.deleteByDeviceId(deviceId);
            historyOperationRecordMapper.deleteByDevice(deviceId);
            pointHistoryDataService.deleteByDevice(deviceId);
            deleteSnapshot(getSnapshotUrl(deviceId));
        } catch (Exception e) {
            log.error("", e);
            throw new BusinessException(StatusCode.DELETE_FAIL);
        }
    }

    @Override
    public List<AddressDetectResult> addressDetect(String portName, String bmsVersion, int detectNum) throws Exception {
        // Rejects a version string that valOf does not turn into an enum value.
        BmsVersion bmsVersionEnum = BmsVersion.valOf(bmsVersion);
        AssertionUtils.notNull(bmsVersionEnum, "bmsVersion is invalid");
        List<AddressDetectResult> addressList = null;
        try {
            addressList = bmsService.addressDetect(portName, bmsVersionEnum, detectNum);
        } catch (SerialPortInvalidPortException e) {
            throw new BusinessException(StatusCode.NO_SUCH_PORT);
        }
        // One query object is reused across the loop, with only the address changing. Each
        // detected address is flagged if a device with that channel and address is already
        // registered.
        DeviceInfo query = new DeviceInfo();
        query.setChannelNum(portName);
        for (AddressDetectResult detectResult : addressList) {
            query.setAddress(detectResult.getAddress());
            List<DeviceInfo> list = deviceManagerService.selectList(query);
            detectResult.setIsExist(CollectionUtils.isNotEmpty(list));
        }
        return addressList;
    }

    private void deleteSnapshot(String dir) throws IOException {
        File directory = new File(dir);
        // A missing directory is skipped silently. cleanDirectory empties the directory but leaves
        // the directory itself in place.
        if (directory.exists()) {
            FileUtils.cleanDirectory(directory);
        }
    }

    private String getSnapshotUrl(String deviceId) {
        // A relative path resolved against the working directory, for example "snapshot/D1" on
        // Unix for device "D1".
        String dir = "snapshot" + File.separator + deviceId;
        return dir;
    }

    @Override
    public Boolean checkDeviceData(String deviceId){
        Boolean flag = false;
        int historyNum = historyDataMapper.countDataByDevice(deviceId);
        int realTimeNum = realTimeDataMapper.countDataByDevice(deviceId);
        int historyAlarmNum = historyAlarmMapper.countDataByDeviceId(deviceId);
        int recordNum = historyOperationRecordMapper.countDataByDevice(deviceId);
        // Returns true if any of the four tables holds rows for the device. Point history data and
        // snapshots, which deleteDeviceData also removes, are not counted.
        int num = historyNum +realTimeNum + historyAlarmNum + recordNum;
        if(num > 0) {
            flag = true;
        }
        return flag;
    }

    @Override
    public Map<String, String> currentRole() {
        AuthCodeBean authInfo = bmsToolConfiguration.getAuthCodeBean();
        Map<String, String> result = new HashMap<>();
        Date expiredDate = authInfo.getExpiryDate();
        // A missing expiry date is shown as "--". Otherwise it is formatted as yyyy-MM-dd
        // HH:mm:ss.
        String expired = expiredDate == null ? "--" : DateFormatUtils.format(expiredDate, "yyyy-MM-dd HH:mm:ss");
        String role = authInfo.getRole();
        result.put("code", role);
        // The display name is looked up by the prefixed key, while "code" keeps the raw role
        // value.
        result.put("name", I18nUtil.getI18n(ROLE_NAME_I18N_PREFIX + role));
        result.put("expired", expired);
        return result;
    }
}
