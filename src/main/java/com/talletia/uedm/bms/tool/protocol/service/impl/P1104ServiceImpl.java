/*
 * Implements the protocol operations for the 1104 command set. Most methods build a Request from a
 * P1104Command, send it to the device through the channel context and pass each response to the
 * inherited saveRealTimeData. History, alarm-history and operation-record downloads run as
 * background tasks on executorService, kept per device ID in runningTasks so that getTaskStatus
 * and cancelTask can find them later. Serial-number lookup throws, and the reset and unlock
 * operations do nothing.
 */
package com.talletia.uedm.bms.tool.protocol.service.impl;

import com.talletia.uedm.bms.tool.protocol.BmsChannelContext;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.HistoryDownloadTask;
import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.bean.HistoryReqBean;
import com.talletia.uedm.bms.tool.protocol.common.AddressDetectResponse;
import com.talletia.uedm.bms.tool.protocol.common.CommonResponse;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.p1104.P1104Command;
import com.talletia.uedm.bms.tool.protocol.service.AbstractProtocolService;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.TaskStatusBean;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("1104ServiceImpl")
public class P1104ServiceImpl extends AbstractProtocolService {

    /**
     * Supplies the per-version measure point IDs for voltage and SOC that saveVoltageAndSoc
     * filters on.
     */
    @Autowired
    private BmsToolProperties bmsToolProperties;

    /**
     * 历史数据下载的任务，按设备ID管理
     */
    private final Map<String, HistoryDownloadTask> runningTasks = new ConcurrentHashMap<>();

    /**
     * Makes two round trips in order. The address and serial number (first data item) come from
     * the detect response, and the BMS version is the second data item of the F231 device-info
     * response. The casts assume the channel returns these response types, and a shorter data list
     * makes List.get throw.
     */
    @Override
    public AddressDetectResult addressDetect(BmsChannelContext channelContext, DeviceInf deviceInf, long timeout) throws BmsException {
        Request request = new Request(P1104Command.ADDRESS_DETECT);
        IResponse response = channelContext.send(deviceInf, request, timeout);
        AddressDetectResponse addressDetectResponse = (AddressDetectResponse) response;
        AddressDetectResult detectResult = new AddressDetectResult();
        detectResult.setAddress(String.valueOf(addressDetectResponse.getAddress()));
        detectResult.setSerialNum(addressDetectResponse.getList().get(0).getValue());

        Request request1 = new Request(P1104Command.GET_DEVICE_INFO_F231);
        CommonResponse response1 = (CommonResponse) channelContext.send(deviceInf, request1, timeout);
        detectResult.setBmsVersion(response1.getList().get(1).getValue());
        return detectResult;
    }

    /**
     * Only the round trip matters: the GET_TIME reply is discarded, and any BmsException from send
     * reaches the caller.
     */
    @Override
    public void preheatDevice(BmsChannelContext channelContext, DeviceInf deviceInf, long timeout) throws BmsException {
        Request request = new Request(P1104Command.GET_TIME);
        channelContext.send(deviceInf, request, timeout);
    }

    /**
     * Always throws, so callers must not rely on this protocol for the serial number.
     */
    @Override
    public String getBmsSn(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends five queries one after another and saves each reply. An exception from any send stops
     * the rest, but replies saved before it stay saved.
     */
    @Override
    public void realTimeData(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1104Command.GET_ANALOG));
        saveRealTimeData(response);
        // Only the GET_ANALOG reply is scanned for voltage and SOC history, and it must be a
        // CommonResponse.
        saveVoltageAndSoc(deviceInf.getBmsVersion(), response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1104Command.GET_DIGITAL));
        saveRealTimeData(response1);
        IResponse response2 = channelContext.send(deviceInf, new Request(P1104Command.GET_ANALOG_NEW));
        saveRealTimeData(response2);
        IResponse response3 = channelContext.send(deviceInf, new Request(P1104Command.GET_ANALOG_F231));
        saveRealTimeData(response3);
        IResponse response4 = channelContext.send(deviceInf, new Request(P1104Command.GET_DIGITAL_F231));
        saveRealTimeData(response4);
    }

    /**
     * Three alarm queries, each saved through the same path as real-time data.
     */
    @Override
    public void realTimeAlarm(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1104Command.GET_ALARM));
        saveRealTimeData(response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1104Command.GET_ALARM_NEW));
        saveRealTimeData(response1);
        IResponse response2 = channelContext.send(deviceInf, new Request(P1104Command.GET_ALARM_F231));
        saveRealTimeData(response2);
    }

    /**
     * Six parameter queries in a fixed order, each reply saved before the next is sent.
     */
    @Override
    public void fetchParam(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1104Command.GET_SYS_PARAM));
        saveRealTimeData(response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1104Command.GET_SYS_PARAM_NEW));
        saveRealTimeData(response1);
        IResponse response2 = channelContext.send(deviceInf, new Request(P1104Command.GET_SYS_PARAM_F231));
        saveRealTimeData(response2);
        IResponse response3 = channelContext.send(deviceInf, new Request(P1104Command.GET_NETWORK_PARAM));
        saveRealTimeData(response3);
        IResponse response4 = channelContext.send(deviceInf, new Request(P1104Command.GET_THRESHOLD_PARAM));
        saveRealTimeData(response4);
        IResponse response5 = channelContext.send(deviceInf, new Request(P1104Command.GET_SPECIAL_PARAM));
        saveRealTimeData(response5);
    }

    /**
     * Alarm level and dry-contact settings, saved like real-time data.
     */
    @Override
    public void fetchAlarmAttr(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1104Command.GET_ALARM_LEVEL));
        saveRealTimeData(response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1104Command.GET_ALARM_DRY_CONCAT));
        saveRealTimeData(response1);
    }

    /**
     * Device info is read with both the plain and the F231 command, plus the special variant.
     */
    @Override
    public void fetchProductionInfo(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1104Command.GET_DEVICE_INFO));
        saveRealTimeData(response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1104Command.GET_DEVICE_INFO_F231));
        saveRealTimeData(response1);
        IResponse response2 = channelContext.send(deviceInf, new Request(P1104Command.GET_SPECIAL_DEVICE_INFO));
        saveRealTimeData(response2);
    }

    /**
     * synchronized on the service instance, as the other two history methods are, so the check and
     * put for a device cannot interleave. Each device has a single task slot shared by all three
     * download kinds, so a running alarm download also blocks a data download. A finished task
     * (isRunning false) is simply replaced.
     */
    @Override
    public synchronized void fetchHistoryData(BmsChannelContext channelContext, DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException {
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }

        // The task is built only from deviceInf and the command. The start and end bounds are
        // copied from the request as given.
        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P1104Command.GET_HISTORY_DATA_F231);
        task.setStart(historyReqBean.getStart());
        task.setEnd(historyReqBean.getEnd());
        // Registered before submission so getTaskStatus can find the task as soon as this method
        // returns.
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    /**
     * Same slot rule as fetchHistoryData, using the F231 alarm-history command.
     */
    @Override
    public synchronized void fetchHistoryAlarm(BmsChannelContext channelContext, DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException {
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P1104Command.GET_ALARM_HISTORY_F231);
        task.setStart(historyReqBean.getStart());
        task.setEnd(historyReqBean.getEnd());
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    /**
     * Same slot rule as fetchHistoryData, using the operation-record command.
     */
    @Override
    public synchronized void fetchOperationRecord(BmsChannelContext channelContext, DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException {
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P1104Command.GET_OPERATION_RECORD);
        task.setStart(historyReqBean.getStart());
        task.setEnd(historyReqBean.getEnd());
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    /**
     * Resolves the set command from the measure point's configuration, then sends mpData as the
     * request payload and returns the device's reply unchanged.
     */
    @Override
    public IResponse setParamValue(BmsChannelContext channelContext, DeviceInf deviceInf, MpDataBean mpData) throws BmsException {
        //检查参数
        if (StringUtils.isAnyBlank(mpData.getMpId(), mpData.getValue())) {
            throw new BmsException(String.format("Argument is invalid [%s,%s]", mpData.getMpId(), mpData.getValue()));
        }
        MeasurePoint measurePoint = cacheService.getMeasurePointById(mpData.getMpId());
        // Both CID1 and the set-CID2 must be configured. A missing point or a blank code fails
        // before any byte conversion.
        if (measurePoint == null || StringUtils.isAnyBlank(measurePoint.getCid1(), measurePoint.getCid2Set())) {
            throw new BmsException("Measure point configuration is incorrect");
        }

        byte cid1 = ByteUtils.hexStringToOneByte(measurePoint.getCid1());
        byte cid2 = ByteUtils.hexStringToOneByte(measurePoint.getCid2Set());
        // valOf yields null for a pair outside P1104Command, so the error reports the configured
        // strings.
        Command cmd = P1104Command.valOf(cid1, cid2);
        if (cmd == null) {
            throw new BmsException(String.format("CMD [%s,%s] is not supported", measurePoint.getCid1(), measurePoint.getCid2Set()));
        }

        Request request = new Request(cmd);
        request.setData(mpData);
        return channelContext.send(deviceInf, request);
    }


    @Override
    public void remoteControl(BmsChannelContext channelContext, DeviceInf deviceInf, MpDataBean mpDataBean) throws BmsException {
        // The caller's mpDataBean is the payload, and the reply is discarded.
        channelContext.send(deviceInf,new Request(P1104Command.CONTROL_REMOTE_F231,mpDataBean));
    }

    /**
     * Takes the first data item of the GET_TIME reply and parses it with the pattern below. A
     * non-matching string becomes a BmsException that keeps the ParseException as its cause.
     */
    @Override
    public Date getDeviceTime(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1104Command.GET_TIME));
        CommonResponse commonResponse = (CommonResponse)response;
        MpDataBean mpDataBean = commonResponse.getList().get(0);
        try {
            return DateUtils.parseDate(mpDataBean.getValue(), "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            throw new BmsException("Parse date time result error", e);
        }
    }

    /**
     * The time is sent as epoch milliseconds in decimal text: a Date one second after the epoch is
     * sent as "1000". A null time throws before anything is sent.
     */
    @Override
    public void setDeviceTime(BmsChannelContext channelContext, DeviceInf deviceInf, Date time) throws BmsException {
        MpDataBean mpData = new MpDataBean();
        mpData.setValue(String.valueOf(time.getTime()));
        channelContext.send(deviceInf, new Request(P1104Command.SET_TIME_F231, mpData));
    }

    /**
     * No entry for the device gives ILLEGAL_STATE. This class never removes entries, so a finished
     * task's status stays readable until a new download replaces it.
     */
    @Override
    public TaskStatusBean getTaskStatus(String deviceId) {
        HistoryDownloadTask task = runningTasks.get(deviceId);
        if (task == null) {
            throw new BusinessException(StatusCode.ILLEGAL_STATE);
        }
        return task.getTaskStatus();
    }

    /**
     * An unknown device ID is ignored. shutdown is called even if the task has already finished.
     */
    @Override
    public void cancelTask(String deviceId) {
        HistoryDownloadTask task = runningTasks.get(deviceId);
        if (task != null) {
            task.shutdown();
        }
    }

    /**
     * Returns null for an unknown pair, which setParamValue turns into an error.
     */
    @Override
    public Command getCommand(byte cid1, byte cid2) {
        return P1104Command.valOf(cid1, cid2);
    }

    /**
     * No-op: the call succeeds without sending anything to the device.
     */
    @Override
    public void resetHistoryAlarm(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {

    }

    /**
     * No-op, like resetHistoryAlarm.
     */
    @Override
    public void resetHistoryData(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {

    }

    /**
     * No-op, like resetHistoryAlarm.
     */
    @Override
    public void resetOperationRecord(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {

    }

    /**
     * No measure point needs an unlock step before setting under this protocol.
     */
    @Override
    public boolean needUnlock(String mpId) {
        return false;
    }

    /**
     * GET_TIME serves as the test command for every bmsVersion, the same request preheatDevice
     * sends.
     */
    @Override
    public Command getTestCommand(BmsVersion bmsVersion) {
        return P1104Command.GET_TIME;
    }



    /**
     * Looks up the voltage and SOC point IDs for the device's version and inserts each reply item
     * whose mpId equals either one into pointHistoryDataService. For example, a list with voltage,
     * SOC and temperature items gives two inserts. An item with a null mpId throws here, while a
     * null configured ID simply matches nothing.
     */
    void saveVoltageAndSoc(BmsVersion bmsVersion, IResponse response) {
        String voltageMpId = bmsToolProperties.getVoltageMpId(bmsVersion.getVersion());
        String socMpId = bmsToolProperties.getSocMpId(bmsVersion.getVersion());
        CommonResponse commonRes = (CommonResponse) response;
        List<MpDataBean> list = commonRes.getList();
        for (MpDataBean mpDataBean : list) {
            String mpId = mpDataBean.getMpId();
            if (mpId.equals(voltageMpId) || mpId.equals(socMpId)) {
                pointHistoryDataService.insert(mpDataBean);
            }
        }
    }
}
