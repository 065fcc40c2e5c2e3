/*
 * Implements the P1363 protocol operations of the BMS tool by building a Request from a
 * P1363Command constant, sending it through the BmsChannelContext for a device, and either
 * returning a value from the response or handing the response to the inherited saveRealTimeData.
 * History downloads (data, alarms, operation records) run asynchronously as HistoryDownloadTask on
 * the inherited executorService. They are tracked per device id in runningTasks, which is also
 * where getTaskStatus and cancelTask look them up. Single-value reads such as serial number, BMS
 * version and device time always take the first entry of the response list.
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
import com.talletia.uedm.bms.tool.protocol.p1363.P1363Command;
import com.talletia.uedm.bms.tool.protocol.service.AbstractProtocolService;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.TaskStatusBean;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Service;

/**
 * P1363 协议实现
 */
@Service("1363ServiceImpl")
public class P1363ServiceImpl extends AbstractProtocolService {

    /**
     * 保存执行中的任务，用来判断是否存在一个设备多个任务同时执行的情况
     * map<deviceId, task>
     */
    private final Map<String, HistoryDownloadTask> runningTasks = new ConcurrentHashMap<>();

    /**
     * Measure point ids for which needUnlock returns true; ArrayUtils.contains compares with
     * equals, so the id must match exactly.
     */
    private static final String[] needUnlockMps = {"2201", "3201", "4201"};

    @Override
    public AddressDetectResult addressDetect(BmsChannelContext channelContext, DeviceInf deviceInf, long waitTimeout) throws BmsException {
        // Makes two round trips to the device with the same timeout. The ADDRESS_DETECT reply must
        // be an AddressDetectResponse, or the cast throws ClassCastException. Its first list entry
        // is taken as the serial number, so an empty list fails with IndexOutOfBoundsException.
        Request request = new Request(P1363Command.ADDRESS_DETECT);
        IResponse response = channelContext.send(deviceInf, request, waitTimeout);
        AddressDetectResponse addressDetectResponse = (AddressDetectResponse) response;
        AddressDetectResult detectResult = new AddressDetectResult();
        detectResult.setAddress(String.valueOf(addressDetectResponse.getAddress()));
        detectResult.setSerialNum(addressDetectResponse.getList().get(0).getValue()); // Serial number

        // Get bms version
        Request request1 = new Request(P1363Command.GET_PRODUCT_INFO);
        // The BMS version is read from the first entry of the product-info reply.
        CommonResponse response1 = (CommonResponse) channelContext.send(deviceInf, request1, waitTimeout);
        detectResult.setBmsVersion(response1.getList().get(0).getValue()); // bms version

        return detectResult;
    }

    @Override
    public void preheatDevice(BmsChannelContext channelContext, DeviceInf deviceInf, long waitTimeout) throws BmsException {
        Request request = new Request(P1363Command.GET_TIME);
        // The reply is discarded; only a completed exchange with the device matters here.
        channelContext.send(deviceInf, request, waitTimeout);
    }

    @Override
    public String getBmsSn(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        Request request = new Request(P1363Command.GET_INTERNAL_INFO);
        // Uses the send overload without an explicit timeout, unlike addressDetect and
        // preheatDevice.
        CommonResponse response = (CommonResponse) channelContext.send(deviceInf, request);
        return response.getList().get(0).getValue();
    }

    @Override
    public void realTimeData(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1363Command.GET_ANALOG));
        // The analog reply is stored twice: once as real-time data, then its first two entries are
        // inserted as point history by saveVoltageAndSoc.
        saveRealTimeData(response);
        saveVoltageAndSoc(response);
        // Requests run in sequence, so a BmsException from a later send leaves the replies already
        // saved in place and skips the rest.
        IResponse response1 = channelContext.send(deviceInf, new Request(P1363Command.GET_DIGITAL));
        saveRealTimeData(response1);
        IResponse response2 = channelContext.send(deviceInf, new Request(P1363Command.GET_ANALOG_NEW));
        saveRealTimeData(response2);
    }

    @Override
    public void realTimeAlarm(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1363Command.GET_ALARM));
        saveRealTimeData(response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1363Command.GET_ALARM_NEW));
        saveRealTimeData(response1);
    }

    @Override
    public void fetchParam(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        // Four parameter groups are fetched one after another; any failing send stops the method
        // with the earlier groups already saved.
        IResponse response = channelContext.send(deviceInf, new Request(P1363Command.GET_SYS_PARAM));
        saveRealTimeData(response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1363Command.GET_SPECIAL_PARAM));
        saveRealTimeData(response1);
        IResponse response2 = channelContext.send(deviceInf, new Request(P1363Command.GET_PARAM_NEW));
        saveRealTimeData(response2);
        IResponse response3 = channelContext.send(deviceInf, new Request(P1363Command.GET_ALARM_PARAM_NEW));
        saveRealTimeData(response3);
    }

    @Override
    public void fetchAlarmAttr(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1363Command.GET_ALARM_LEVEL_NEW));
        saveRealTimeData(response);
        IResponse response1 = channelContext.send(deviceInf, new Request(P1363Command.GET_ALARM_DRY_CONTACT_NEW));
        saveRealTimeData(response1);
    }

    @Override
    public void fetchProductionInfo(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        // Six information requests in fixed order; GET_INTERNAL_INFO is the same command getBmsSn
        // uses for the serial number.
        IResponse response1 = channelContext.send(deviceInf, new Request(P1363Command.GET_PRODUCT_INFO));
        saveRealTimeData(response1);
        IResponse response2 = channelContext.send(deviceInf, new Request(P1363Command.GET_BDU_PRODUCT_INFO));
        saveRealTimeData(response2);
        IResponse response3 = channelContext.send(deviceInf, new Request(P1363Command.GET_DEVICE_INFO));
        saveRealTimeData(response3);
        IResponse response4 = channelContext.send(deviceInf, new Request(P1363Command.GET_CELL_MANUFACTURER_INFO));
        saveRealTimeData(response4);
        IResponse response5 = channelContext.send(deviceInf, new Request(P1363Command.GET_INTERNAL_INFO));
        saveRealTimeData(response5);
        IResponse response6 = channelContext.send(deviceInf, new Request(P1363Command.GET_PRODUCT_INFO_NEW));
        saveRealTimeData(response6);
    }

    @Override
    public synchronized void fetchHistoryData(BmsChannelContext channelContext, DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException {
        // The check and the registration run under this instance's lock, shared with the other two
        // fetch methods, so two callers cannot both pass the check for one device. Because
        // runningTasks is keyed only by device id, a running history-data task also blocks alarm
        // and operation-record downloads for that device.
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }

        // reset before collecting
        if (BooleanUtils.isFalse(historyReqBean.getIsAdditional())) {
            channelContext.send(deviceInf, new Request(P1363Command.RESET_HISTORY_DATA));
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P1363Command.GET_HISTORY_DATA);
        // Registered before submission so getTaskStatus can see the task as soon as it is queued;
        // this replaces any earlier finished task for the device.
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    @Override
    public synchronized void fetchHistoryAlarm(BmsChannelContext channelContext, DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException {
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }
        // reset before collecting
        if (BooleanUtils.isFalse(historyReqBean.getIsAdditional())) {
            // Same flow as fetchHistoryData, but clearing and then downloading history alarms.
            channelContext.send(deviceInf, new Request(P1363Command.RESET_HISTORY_ALARM));
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P1363Command.GET_HISTORY_ALARM);
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    @Override
    public synchronized void fetchOperationRecord(BmsChannelContext channelContext, DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException {
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }
        // reset before collecting
        if (BooleanUtils.isFalse(historyReqBean.getIsAdditional())) {
            // Same flow again, for operation records.
            channelContext.send(deviceInf, new Request(P1363Command.RESET_OPERATION_RECORD));
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P1363Command.GET_OPERATION_RECORD);

        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    @Override
    public IResponse setParamValue(BmsChannelContext channelContext, DeviceInf deviceInf, MpDataBean mpData) throws BmsException {
        AssertionUtils.notNull(mpData.getMpId(), "MpId is null");

        // The write command is chosen from the measure point's cid1 and cid2Set hex strings, each
        // converted to a single byte and looked up in P1363Command.
        MeasurePoint measurePoint = cacheService.getMeasurePointById(mpData.getMpId());
        if (measurePoint != null && !StringUtils.isAnyBlank(measurePoint.getCid1(), measurePoint.getCid2Set())) {
            byte cid1 = ByteUtils.hexStringToOneByte(measurePoint.getCid1());
            byte cid2 = ByteUtils.hexStringToOneByte(measurePoint.getCid2Set());

            Command cmd = P1363Command.valOf(cid1, cid2);
            // valOf yields null when the byte pair matches no known command.
            if (cmd == null) {
                throw new BmsException(String.format("CMD [%s,%s] is not supported", measurePoint.getCid1(), measurePoint.getCid2Set()));
            }

            Request request = new Request(cmd);
            // The whole MpDataBean travels with the request.
            request.setData(mpData);
            return channelContext.send(deviceInf, request);
        } else {
            // Reached when the point id is not in the cache or either code string is blank.
            throw new BmsException("Measure point configuration is incorrect");
        }
    }

    @Override
    public void remoteControl(BmsChannelContext channelContext, DeviceInf deviceInf, MpDataBean mpData) throws BmsException {
        channelContext.send(deviceInf, new Request(P1363Command.REMOTE_CONTROL, mpData));
    }

    @Override
    public Date getDeviceTime(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        IResponse response = channelContext.send(deviceInf, new Request(P1363Command.GET_TIME));
        CommonResponse commonResponse = (CommonResponse) response;
        MpDataBean mpDataBean = commonResponse.getList().get(0);

        try {
            // The device reply must be text in the pattern yyyy-MM-dd HH:mm:ss;
            // DateUtils.parseDate reads it in the JVM's default time zone, and any other form
            // becomes a BmsException.
            return DateUtils.parseDate(mpDataBean.getValue(), "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            throw new BmsException("Parse date time result error", e);
        }
    }

    @Override
    public void setDeviceTime(BmsChannelContext channelContext, DeviceInf deviceInf, Date time) throws BmsException {
        MpDataBean mpData = new MpDataBean();
        // The time is sent as epoch milliseconds in decimal text, e.g. a Date 1000 ms after the
        // epoch is sent as "1000", not in the pattern getDeviceTime parses.
        mpData.setValue(String.valueOf(time.getTime()));

        channelContext.send(deviceInf, new Request(P1363Command.SET_TIME, mpData));
    }

    @Override
    public TaskStatusBean getTaskStatus(String deviceId) {
        // Finished tasks remain in the map, so their status is still returned; only a device that
        // never had a task here gets ILLEGAL_STATE.
        HistoryDownloadTask task = runningTasks.get(deviceId);

        if (task == null) {
            throw new BusinessException(StatusCode.ILLEGAL_STATE);
        }

        return task.getTaskStatus();
    }

    @Override
    public void cancelTask(String deviceId) {
        // Does nothing when the device has no task; otherwise the task stays in the map after
        // shutdown.
        HistoryDownloadTask task = runningTasks.get(deviceId);

        if (task != null) {
            task.shutdown();
        }
    }

    @Override
    public Command getCommand(byte cid1, byte cid2) {
        // Returns null for an unknown cid pair, as P1363Command.valOf does in setParamValue.
        return P1363Command.valOf(cid1, cid2);
    }

    @Override
    public void resetHistoryAlarm(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        channelContext.send(deviceInf, new Request(P1363Command.RESET_HISTORY_ALARM));
    }

    @Override
    public void resetHistoryData(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        channelContext.send(deviceInf, new Request(P1363Command.RESET_HISTORY_DATA));
    }

    @Override
    public void resetOperationRecord(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        channelContext.send(deviceInf, new Request(P1363Command.RESET_OPERATION_RECORD));
    }

    @Override
    public boolean needUnlock(String mpId) {
        return ArrayUtils.contains(needUnlockMps, mpId);
    }

    @Override
    public Command getTestCommand(BmsVersion bmsVersion) {
        // The same GET_TIME command is returned for every version, matching the request
        // preheatDevice sends.
        return P1363Command.GET_TIME;
    }

    /**
     * Requires a CommonResponse with at least two entries; entry 0 is inserted into point history
     * first, then entry 1.
     */
    private void saveVoltageAndSoc(IResponse response) {
        CommonResponse commonRes = (CommonResponse) response;
        MpDataBean socMpData = commonRes.getList().get(0);
        pointHistoryDataService.insert(socMpData);
        MpDataBean voltageMpData = commonRes.getList().get(1);
        pointHistoryDataService.insert(voltageMpData);
    }
}
