/*
 * Manages serial-port connections shared by BMS devices and sends each device operation to a
 * protocol service chosen by the device's BmsVersion. A stored device record is turned into a
 * DeviceInf. checkAndReconnect then makes sure its port context exists and knows the device,
 * getChannelContextNotNull hands over a live context, and the chosen ProtocolService does the
 * exchange. Several devices can share one context per port in serialPortChannels, and the context
 * is closed once its last device is removed. Address detection probes bus addresses with a timeout
 * kept per version, and that timeout grows after a scan finds nothing.
 */
package com.talletia.uedm.bms.tool.protocol.service;

import com.talletia.uedm.bms.tool.protocol.BmsChannelContext;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;
import com.talletia.uedm.bms.tool.protocol.bean.CommunicationInfo;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.bean.HistoryReqBean;
import com.talletia.uedm.bms.tool.protocol.codec.DataHandlerManager;
import com.talletia.uedm.bms.tool.protocol.codec.DecoderManager;
import com.talletia.uedm.bms.tool.protocol.codec.EncoderManager;
import com.talletia.uedm.bms.tool.protocol.common.CommonResponse;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.BmsType;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.constant.DataType;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.exception.RequestTimeoutException;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.protocol.util.CodecUtil;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.TaskStatusBean;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.RealTimeDataService;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;
import com.talletia.uedm.bms.tool.web.api.service.impl.UpgradeTaskCacheAndFuncServiceImpl;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.exception.IllegalParameterException;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BmsService {
    private static final Logger log = LoggerFactory.getLogger(BmsService.class);

    /**
     * Starting detection timeout for a version that has no raised value yet; preheating always
     * uses this value, not the raised one.
     */
    public static final int ADDRESS_DETECT_TIMEOUT = 800;
    /**
     * Amount added to a version's detection timeout after each scan that finds no device.
     */
    public static final int ADDRESS_DETECT_TIMEOUT_INC_STEP = 200;
    /**
     * Ceiling for the raised detection timeout; increaseAddressDetectTimeout clamps to it.
     */
    public static final int MAX_ADDRESS_DETECT_TIMEOUT = 2000;
    /**
     * Detection probes addresses 1 through this value inclusive.
     */
    public static final int MAX_DETECT_ADDRESS = 32;
    /**
     * Number of tries per address before detection moves on to the next one.
     */
    public static final int MAX_DETECT_RETRY = 2;
    @Autowired
    private EncoderManager encoderManager;
    @Autowired
    private DecoderManager decoderManager;
    @Autowired
    private DataHandlerManager handlerManager;
    @Autowired
    @Qualifier("1363ServiceImpl")
    private ProtocolService p1363ProtocolService;
    @Autowired
    @Qualifier("1104ServiceImpl")
    private ProtocolService p1104ProtocolService;
    @Autowired
    @Qualifier("50b1ServiceImpl")
    private ProtocolService p50b1ProtocolService;
    @Autowired
    private DeviceManagerService deviceManagerService;
    @Autowired
    private RealTimeDataService realTimeDataService;
    @Autowired
    private UpgradeTaskCacheAndFuncServiceImpl upgradeTaskCacheAndFuncServiceImpl;
    @Autowired
    private CacheService cacheService;

    /**
     * One open context per serial-port string, shared by every device on that port; only
     * openConnection adds entries, while doCloseChannelAndRemove and closeAllConnection remove
     * them. Temporary contexts opened by addressDetect are never put here.
     */
    private final Map<String, BmsChannelContext> serialPortChannels = new ConcurrentHashMap<>();

    /**
     * Raised detection timeouts per version; a version with no entry uses ADDRESS_DETECT_TIMEOUT.
     */
    private final Map<BmsVersion, Integer> addressDetectTimeouts = new ConcurrentHashMap<>();

    /**
     * Maps R311 to the 1104 service and FB50B1 or FB100B1 to the 50b1 service; every other
     * non-null version falls through to the 1363 service, so a new version gets 1363 handling
     * unless a branch is added.
     */
    public ProtocolService getProtocolService(BmsVersion bmsVersion) {
        if (bmsVersion == null) {
            throw new IllegalArgumentException("BmsVersion is invalid");
        }

        if (bmsVersion == BmsVersion.R311) {
            return p1104ProtocolService;

        } else if (bmsVersion == BmsVersion.FB50B1 || bmsVersion == BmsVersion.FB100B1) {
            return p50b1ProtocolService;
        } else {
            return p1363ProtocolService;
        }
    }

    /**
     * Opens a connection for every stored device, since an empty DeviceInfo is passed as the
     * filter. Any Throwable from one device is logged and counted as a failure, so one bad record
     * does not stop the rest; for example 5 devices with 1 bad address give success 4, failed 1.
     */
    public void openAllDevices() {
        List<DeviceInfo> devices = deviceManagerService.selectList(new DeviceInfo());
        int success = 0;
        for (DeviceInfo deviceInfo : devices) {
            try {
                DeviceInf deviceInf = getDeviceInf(deviceInfo);
                this.openConnection(deviceInf);
                success++;
            } catch (Throwable e) {
                log.error("Open device connection failed: {}", deviceInfo, e);
            }
        }
        log.info("Open device connection finished. success: {}, failed: {}",
                success, devices.size() - success);
    }

    /**
     * 获取地址探测的超时时间
     *
     * @param bmsVersion 设备版本
     * @return 超时时间
     */
    public int getAddressDetectTimeout(BmsVersion bmsVersion) {
        // Returns the raised value if one exists, otherwise 800.
        return addressDetectTimeouts.getOrDefault(bmsVersion, ADDRESS_DETECT_TIMEOUT);
    }

    /**
     * 将地址探测的超时时间递增一个步进值
     *
     * @param bmsVersion 设备版本
     */
    public synchronized void increaseAddressDetectTimeout(BmsVersion bmsVersion) {
        // Synchronized because the get and put below are separate map calls and two scans could
        // otherwise lose a step. Worked values: first call stores 800+200=1000, then 1200, 1400,
        // 1600, 1800, 2000, and after that it stays at 2000 because of the min.
        Integer timeout = addressDetectTimeouts.get(bmsVersion);
        if (timeout == null) {
            timeout = ADDRESS_DETECT_TIMEOUT + ADDRESS_DETECT_TIMEOUT_INC_STEP;
        } else {
            timeout = timeout + ADDRESS_DETECT_TIMEOUT_INC_STEP;
            timeout = Math.min(timeout, MAX_ADDRESS_DETECT_TIMEOUT);
        }
        addressDetectTimeouts.put(bmsVersion, timeout);
    }

    /**
     * Scans addresses 1..32 and reuses the port's registered context if one exists; otherwise it
     * opens a temporary one and closes it in finally. Each address gets up to two tries; the first
     * success records the result and moves to the next address. The scan stops early once
     * targetCount results are found, and a null targetCount scans all addresses. Exceptions other
     * than BmsException end the scan and propagate.
     */
    public List<AddressDetectResult> addressDetect(String serialPort, BmsVersion version, Integer targetCount) throws Exception {
        DeviceInf deviceInf = new DeviceInf();
        deviceInf.setSerialPort(serialPort);
        deviceInf.setBmsVersion(version);
        BmsChannelContext channelContext = getChannelContext(serialPort);
        // True only when this call created the context, so a shared context in use by registered
        // devices is never closed here.
        boolean needClose = false;
        if (channelContext == null) {
            channelContext = new BmsChannelContext(encoderManager, decoderManager, handlerManager, serialPort);
            channelContext.connect();
            needClose = true;
        }

        // Read once, so every probe in this scan uses the same timeout even if another scan raises
        // it meanwhile.
        int timeout = getAddressDetectTimeout(version);
        log.info("Address detect timeout value is {}", timeout);

        List<AddressDetectResult> addressDetectResults;
        try {
            addressDetectResults = new ArrayList<>();
            for (int i = 1; i <= MAX_DETECT_ADDRESS; i++) {
                deviceInf.setAddress(i);
                for (int j = 1; j <= MAX_DETECT_RETRY; j++) {
                    try {
                        AddressDetectResult detectResult = getProtocolService(version)
                                .addressDetect(channelContext, deviceInf, timeout);
                        log.info("Found address detect result {}", detectResult);
                        addressDetectResults.add(detectResult);
                        // The early return skips increaseTimeout, which is harmless because a full
                        // target means results were found.
                        if (targetCount != null && addressDetectResults.size() == targetCount) {
                            return addressDetectResults;
                        } else {
                            // Leaves the retry loop only; the outer loop continues with the next
                            // address.
                            break;
                        }
                    } catch (BmsException e) {
                        printLog(i, j, e);
                    }
                }
            }
        } finally {
            if (needClose) {
                this.doCloseChannelAndRemove(channelContext);
            }
        }
        // Reached only after a full scan; an empty result raises this version's timeout for the
        // next scan.
        increaseTimeout(version, addressDetectResults);
        return addressDetectResults;
    }

    /**
     * Timeouts, detected by a TimeoutException cause, are the normal case for an empty address and
     * are logged at info without a stack trace; any other cause is logged as an error with the
     * exception.
     */
    private static void printLog(int i, int j, BmsException e) {
        if (e.getCause() instanceof TimeoutException) {
            log.info("address detect {}-{} timeout", i, j);
        } else {
            log.error("address detect {}-{} error", i, j, e);
        }
    }

    private void increaseTimeout(BmsVersion version, List<AddressDetectResult> detectResults) {
        if (CollectionUtils.isEmpty(detectResults)) {
            increaseAddressDetectTimeout(version);
        }
    }

    /**
     * Returns an empty CommunicationInfo instead of failing when the device's port has no open
     * context; it does not reconnect.
     */
    public CommunicationInfo getCommunicationInfo(String deviceId) {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        BmsChannelContext channelContext = getChannelContext(deviceInf.getSerialPort());
        if (channelContext == null) {
            return new CommunicationInfo();
        }
        return channelContext.getCommunicationInfo(deviceId);
    }

    /**
     * 根据串口新建或者复用连接
     *
     * @param deviceInf 设备信息
     * @throws Exception e
     */
    public synchronized BmsChannelContext openConnection(DeviceInf deviceInf) throws Exception {
        log.info("Opening connection, device info = {}", deviceInf);
        checkDeviceInf(deviceInf);
        String serialPort = deviceInf.getSerialPort();
        BmsChannelContext channelContext = getChannelContext(serialPort);
        if (channelContext == null) {
            channelContext = new BmsChannelContext(this.encoderManager, this.decoderManager, this.handlerManager, serialPort);
            channelContext.connect();
            // Preheat failures are only logged, so the connection is still registered even if the
            // first device does not answer.
            preheatChannelContext(channelContext, deviceInf);
            log.info("Create a new channel context");
            serialPortChannels.put(serialPort, channelContext);
        }
        channelContext.addDeviceIfAbsent(deviceInf.getDeviceId());
        return channelContext;
    }

    /**
     * 当串口不使用的时候，关闭串口
     *
     * @param deviceId 设备id
     */
    public synchronized void tryCloseConnection(String deviceId) {
        // Looks up the stored record first, so an unknown id throws DEVICE_NOT_EXIST instead of
        // doing nothing.
        tryCloseConnection(getDeviceInf(deviceId));
    }

    /**
     * Unregisters the device from its port's context and closes and unregisters the port once no
     * device uses it; if the port has no context, nothing happens.
     */
    public synchronized void tryCloseConnection(DeviceInf deviceInf) {
        BmsChannelContext channelContext = getChannelContext(deviceInf.getSerialPort());
        if (channelContext != null) {
            channelContext.removeDevice(deviceInf.getDeviceId());
            if (!channelContext.isUsed()) {
                this.doCloseChannelAndRemove(channelContext);
            }
        }
    }

    /**
     * The map entry is removed only after close succeeds; on IOException the error is logged and
     * the entry stays in the map.
     */
    public void doCloseChannelAndRemove(BmsChannelContext channelContext) {
        try {
            channelContext.close();
            serialPortChannels.remove(channelContext.getSerialPort());
            log.info("Serial port {} closed.", channelContext.getSerialPort());
        } catch (IOException e) {
            log.error("", e);
        }
    }

    /**
     * Closes without touching the map; the caller is responsible for removing the entry.
     */
    public void doCloseChannel(BmsChannelContext channelContext) {
        try {
            channelContext.close();
            log.info("Serial port {} closed.", channelContext.getSerialPort());
        } catch (IOException e) {
            log.error("", e);
        }
    }

    /**
     * Clears the map after the loop, so entries are dropped even when their close failed and was
     * only logged.
     */
    public void closeAllConnection() {
        for (Map.Entry<String, BmsChannelContext> e : serialPortChannels.entrySet()) {
            doCloseChannel(e.getValue());
        }
        serialPortChannels.clear();
    }

    /**
     * Same sequence as the other device operations: load the record, make sure the port and device
     * are registered, get a connected context, then delegate to the version's protocol service.
     */
    public String getBmsSn(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        return getProtocolService(deviceInf.getBmsVersion()).getBmsSn(channelContext, deviceInf);
    }

    /**
     * Spring Retry re-runs the whole method, reconnect step included, up to 4 attempts in total
     * when a RequestTimeoutException escapes, provided the call goes through the Spring bean.
     */
    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void realTimeData(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).realTimeData(channelContext, deviceInf);
    }

    /**
     * Same body as realTimeData but without the annotation, so the first timeout reaches the
     * caller.
     */
    public void realTimeDataWithoutRetry(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).realTimeData(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void realTimeAlarm(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).realTimeAlarm(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void fetchParam(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).fetchParam(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void fetchAlarmAttr(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).fetchAlarmAttr(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void fetchProductionInfo(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).fetchProductionInfo(channelContext, deviceInf);
    }

    /**
     * The three history reads have no retry annotation, so a timeout surfaces at once.
     */
    public void fetchHistoryAlarm(String deviceId, HistoryReqBean historyReqBean) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).fetchHistoryAlarm(channelContext, deviceInf, historyReqBean);
    }

    public void fetchHistoryData(String deviceId, HistoryReqBean historyReqBean) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).fetchHistoryData(channelContext, deviceInf, historyReqBean);
    }

    public void fetchOperationRecord(String deviceId, HistoryReqBean historyReqBean) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion())
                .fetchOperationRecord(channelContext, deviceInf, historyReqBean);
    }

    /**
     * The reset operations retry on timeout like the plain reads.
     */
    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void resetHistoryAlarm(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).resetHistoryAlarm(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void resetHistoryData(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).resetHistoryData(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void resetOperationRecord(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).resetOperationRecord(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public IResponse setParamValue(String deviceId, MpDataBean data) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkEmptyValue(data);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        return getProtocolService(deviceInf.getBmsVersion()).setParamValue(channelContext, deviceInf, data);
    }

    /**
     * 设置参数时，参数值需要判空
     */
    public void checkEmptyValue(MpDataBean data) {
        String mpId = data.getMpId();
        if (StringUtils.isBlank(mpId)) {
            throw new IllegalParameterException("Invalid mpId");
        }
        MeasurePoint mp = cacheService.getMeasurePointById(mpId);
        AssertionUtils.notNull(mp, "point is null");
        if (DataType.STRING.getCode().equals(mp.getDataType())) {
            if (data.getValue() == null) {
                data.setValue("");
            }
        } else {
            if (StringUtils.isBlank(data.getValue())) {
                throw new IllegalParameterException("Invalid value");
            }
        }
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void remoteControl(String deviceId, String dataId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        MpDataBean data = new MpDataBean();
        data.setMpId(dataId);
        ProtocolService protocolService = getProtocolService(deviceInf.getBmsVersion());
        if (protocolService.needUnlock(dataId)) {
            String sn = this.getBmsSn(deviceId);
            data.setValue(CodecUtil.getUnlockCode(sn));
            log.info("SN {}. Unlock code {}", sn, data.getValue());
        }
        protocolService.remoteControl(channelContext, deviceInf, data);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public Date getDeviceTime(String deviceId) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        return getProtocolService(deviceInf.getBmsVersion()).getDeviceTime(channelContext, deviceInf);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void setDeviceTime(String deviceId, Date date) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        getProtocolService(deviceInf.getBmsVersion()).setDeviceTime(channelContext, deviceInf, date);
    }

    @Retryable(value = RequestTimeoutException.class, maxAttempts = 4)
    public void sendCommand(String deviceId, byte cid1, byte cid2) throws BmsException {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        checkAndReconnect(deviceInf);
        BmsChannelContext channelContext = getChannelContextNotNull(deviceInf.getSerialPort());
        Command command = getProtocolService(deviceInf.getBmsVersion()).getCommand(cid1, cid2);
        Request request = new Request(command);
        IResponse response = channelContext.send(deviceInf, request);
        CommonResponse commonRes = (CommonResponse) response;
        if (commonRes != null) {
            this.realTimeDataService.batchSaveRealTimeData(commonRes.getList());
        }
    }

    /**
     * Needs only the device's version to pick the service; no connection is checked or opened.
     */
    public TaskStatusBean getTaskStatus(String deviceId) {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        return getProtocolService(deviceInf.getBmsVersion()).getTaskStatus(deviceId);
    }

    /**
     * Like getTaskStatus, this only resolves the version and does no connection work.
     */
    public void cancelTask(String deviceId) {
        DeviceInf deviceInf = getDeviceInf(deviceId);
        getProtocolService(deviceInf.getBmsVersion()).cancelTask(deviceId);
    }

    /**
     * Uses the fixed starting timeout, not the raised per-version value, and swallows every
     * exception so opening a connection never fails because of preheating.
     */
    public void preheatChannelContext(BmsChannelContext channelContext, DeviceInf deviceInf) {
        try {
            getProtocolService(deviceInf.getBmsVersion()).preheatDevice(channelContext, deviceInf, ADDRESS_DETECT_TIMEOUT);
        } catch (Exception e) {
            log.warn("Preheat channel context failed. Cause: {}", e.getMessage());
        }
    }

    /**
     * 执行设备操作前检查连接是否可用。若连接不可用，则重连
     *
     * @param deviceInf 设备信息
     * @throws BmsException e
     */
    public void checkAndReconnect(DeviceInf deviceInf) throws BmsException {
        try {
            BmsChannelContext channelContext = getChannelContext(deviceInf.getSerialPort());
            // 直连连接不可用、逻辑连接（设备）不可用时，都需要重连
            if (channelContext == null || !channelContext.containsDevice(deviceInf.getDeviceId())) {
                this.openConnection(deviceInf);
            }
        } catch (Exception e) {
            if (e instanceof BusinessException) {
                throw (BusinessException) e;
            } else {
                throw new BmsException(e);
            }
        }
    }

    /**
     * 获得测试编码后的数据
     */
    public ByteBuf getEncodedTestRequest(DeviceInf deviceInf) {
        BmsVersion bmsVersion = deviceInf.getBmsVersion();
        ProtocolService protocolService = getProtocolService(bmsVersion);
        Command command = protocolService.getTestCommand(bmsVersion);
        Request request = new Request(command);
        request.setDeviceInf(deviceInf);
        return this.encoderManager.encode(deviceInf.getBmsVersion(), request);
    }

    /**
     * Takes the command bytes from the measure point's cid1 and its set-specific cid2, both stored
     * as hex strings. The data and device are attached before encoding, so the encoder sees the
     * value to write; a point missing from the cache fails the assertion.
     */
    public ByteBuf getEncodedSetParamRequest(DeviceInf deviceInf, MpDataBean data) {
        BmsVersion bmsVersion = deviceInf.getBmsVersion();
        ProtocolService protocolService = getProtocolService(bmsVersion);
        MeasurePoint mp = cacheService.getMeasurePointById(data.getMpId());
        AssertionUtils.notNull(mp, "Measure point is null");
        byte cid1 = ByteUtils.hexStringToOneByte(mp.getCid1());
        byte cid2 = ByteUtils.hexStringToOneByte(mp.getCid2Set());
        Command command = protocolService.getCommand(cid1, cid2);
        Request request = new Request(command);
        request.setData(data);
        request.setDeviceInf(deviceInf);
        return this.encoderManager.encode(bmsVersion, request);
    }

    /**
     * Both failures throw CONNECT_NOT_OPEN. A disconnected context is also closed and removed, so
     * the next checkAndReconnect builds a fresh one.
     */
    public BmsChannelContext getChannelContextNotNull(String serialPort) {
        BmsChannelContext channelContext = serialPortChannels.get(serialPort);
        if (channelContext == null) {
            // 直连连接尚未建立
            throw new BusinessException(StatusCode.CONNECT_NOT_OPEN);
        } else if (!channelContext.isConnect()) {
            // 直连已经断开
            this.doCloseChannelAndRemove(channelContext);
            throw new BusinessException(StatusCode.CONNECT_NOT_OPEN);
        } else {
            return channelContext;
        }
    }

    /**
     * Plain lookup that may return null and does not check whether the context is still connected.
     */
    public BmsChannelContext getChannelContext(String serialPort) {
        return serialPortChannels.get(serialPort);
    }

    /**
     * A null result from selectById turns into DEVICE_NOT_EXIST in the overload below.
     */
    public DeviceInf getDeviceInf(String deviceId) {
        DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
        return getDeviceInf(deviceInfo);
    }

    /**
     * Converts a stored record into a DeviceInf, using the record's channel number as the
     * serial-port key. An unrecognised version string fails the assertion, and a non-numeric
     * address makes Integer.parseInt throw NumberFormatException. The closing checkDeviceInf
     * catches a null id or channel number.
     */
    public DeviceInf getDeviceInf(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            throw new BusinessException(StatusCode.DEVICE_NOT_EXIST);
        }
        BmsVersion bmsVersion = BmsVersion.valOf(deviceInfo.getBmsVersion());
        AssertionUtils.notNull(bmsVersion, "BmsVersion is null");
        DeviceInf deviceInf = new DeviceInf();
        deviceInf.setDeviceId(deviceInfo.getId());
        deviceInf.setSerialPort(deviceInfo.getChannelNum());
        deviceInf.setBmsVersion(bmsVersion);
        deviceInf.setBmsType(BmsType.valueOf(deviceInfo.getBmsType()));
        deviceInf.setAddress(Integer.parseInt(deviceInfo.getAddress()));
        deviceInf.setSerialNum(deviceInfo.getSerialNum());
        checkDeviceInf(deviceInf);
        return deviceInf;
    }

    /**
     * Checks fields in a fixed order and reports only the first missing one. The address is
     * checked for null only, not for range.
     */
    private void checkDeviceInf(DeviceInf deviceInf) {
        if (deviceInf == null) {
            throw new IllegalArgumentException("Device info is null");
        }
        if (deviceInf.getSerialPort() == null) {
            throw new IllegalArgumentException("SerialPort is null");
        }
        if (deviceInf.getBmsVersion() == null) {
            throw new IllegalArgumentException("BmsVersion is null");
        }
        if (deviceInf.getAddress() == null) {
            throw new IllegalArgumentException("Address is null");
        }
        if (deviceInf.getDeviceId() == null) {
            throw new IllegalArgumentException("DeviceId is null");
        }
    }
}
