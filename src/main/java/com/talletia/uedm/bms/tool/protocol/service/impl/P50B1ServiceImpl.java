/*
 * Carries out the device operations for one BMS protocol: each method builds a Request from a
 * P50B1Command, sends it through the given BmsChannelContext and either returns the decoded reply
 * or stores it with the inherited saveRealTimeData or pointHistoryDataService. Detection, time,
 * serial-number, real-time, parameter and production reads are plain request/reply exchanges.
 * History data, history alarms and operation records are different: they run as a
 * HistoryDownloadTask on the inherited executorService and are tracked per device id in
 * runningTasks. getTaskStatus and cancelTask later look the task up there.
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
import com.talletia.uedm.bms.tool.protocol.p50b1.P50B1Command;
import com.talletia.uedm.bms.tool.protocol.service.AbstractProtocolService;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.TaskStatusBean;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "50b1ServiceImpl", so lookups by that name reach this class.
 */
@Service("50b1ServiceImpl")
public class P50B1ServiceImpl extends AbstractProtocolService {

    /**
     * Keyed by device id, it holds the last task started for each device; entries are replaced but
     * never removed here. getTaskStatus therefore still finds a finished task. The concurrent map
     * lets the unsynchronized getTaskStatus and cancelTask read while a synchronized fetch method
     * writes.
     */
    private final Map<String, HistoryDownloadTask> runningTasks = new ConcurrentHashMap<>();

    @Override
    public AddressDetectResult addressDetect(BmsChannelContext context, DeviceInf deviceInf, long timeout)
            throws BmsException {

        //地址检测包括获取地址和BMS设备序列号
        Request request = new Request(P50B1Command.ADDRESS_DETECT);
        // The reply is cast to AddressDetectResponse, so the channel must decode ADDRESS_DETECT
        // replies to that type or a ClassCastException follows.
        IResponse response = context.send(deviceInf, request, timeout);

        AddressDetectResponse addressDetectResponse = (AddressDetectResponse) response;
        AddressDetectResult detectResult = new AddressDetectResult();
        detectResult.setAddress(String.valueOf(addressDetectResponse.getAddress()));
        // The serial number is taken as the first data item; an empty list throws
        // IndexOutOfBoundsException.
        detectResult.setSerialNum(addressDetectResponse.getList().get(0).getValue());

        //获取BMS版本
        Request productInfoRequest = new Request(P50B1Command.GET_PRODUCT_INFO);
        // A second round trip with the same timeout, so detection can wait up to twice the given
        // timeout in total.
        CommonResponse productInfoResponse =
                (CommonResponse) context.send(deviceInf, productInfoRequest, timeout);
        // The BMS version is read from the first item of the product-info reply.
        detectResult.setBmsVersion(productInfoResponse.getList().get(0).getValue());
        return detectResult;
    }

    @Override
    public void preheatDevice(BmsChannelContext context, DeviceInf deviceInf, long timeout) throws BmsException {
        // Only the exchange itself matters here; the reply is discarded, and a failed exchange
        // surfaces as BmsException.
        Request request = new Request(P50B1Command.GET_TIME);
        context.send(deviceInf, request, timeout);
    }

    @Override
    public String getBmsSn(BmsChannelContext context, DeviceInf deviceInf) throws BmsException {
        Request request = new Request(P50B1Command.GET_INTERNAL_INFO);
        // This uses the send overload without a timeout, unlike addressDetect.
        CommonResponse response = (CommonResponse) context.send(deviceInf, request);
        return response.getList().get(0).getValue();
    }

    @Override
    public void realTimeData(BmsChannelContext context, DeviceInf deviceInf) throws BmsException {
        //获取模拟量
        IResponse response = context.send(deviceInf, new Request(P50B1Command.GET_ANALOG));
        //保存模拟量数据
        saveRealTimeData(response);
        //保存电池电压点和soc读数据
        saveVoltageAndSoc(response);

        //获取数字量
        IResponse digitalResponse = context.send(deviceInf, new Request(P50B1Command.GET_DIGITAL));
        //保存数字量数据
        saveRealTimeData(digitalResponse);
    }

    @Override
    public void realTimeAlarm(BmsChannelContext context, DeviceInf deviceInf) throws BmsException {
        IResponse response = context.send(deviceInf, new Request(P50B1Command.GET_ALARM));
        saveRealTimeData(response);
    }

    @Override
    public void fetchParam(BmsChannelContext context, DeviceInf deviceInf) throws BmsException {
        // The three parameter groups are fetched one after another. A failure stops the remaining
        // requests, but the groups before it have already been saved.
        IResponse response = context.send(deviceInf, new Request(P50B1Command.GET_SYS_PARAM));
        saveRealTimeData(response);

        IResponse specialParamResponse = context.send(deviceInf, new Request(P50B1Command.GET_SPECIAL_PARAM));
        saveRealTimeData(specialParamResponse);

        IResponse paramNewResponse = context.send(deviceInf, new Request(P50B1Command.GET_PARAM_NEW));
        saveRealTimeData(paramNewResponse);
    }

    @Override
    public void fetchAlarmAttr(BmsChannelContext context, DeviceInf deviceInf) throws BmsException {
        // Alarm levels are saved before dry-contact settings are requested, so a failure on the
        // second still keeps the first.
        IResponse response = context.send(deviceInf, new Request(P50B1Command.GET_ALARM_LEVEL));
        saveRealTimeData(response);

        IResponse dryContactResponse = context.send(deviceInf, new Request(P50B1Command.GET_ALARM_DRY_CONTACT));
        saveRealTimeData(dryContactResponse);
    }

    @Override
    public void fetchProductionInfo(BmsChannelContext context, DeviceInf deviceInf) throws BmsException {
        // Five independent reads in a fixed order; any exception aborts the rest.
        IResponse productInfoResponse = context.send(deviceInf, new Request(P50B1Command.GET_PRODUCT_INFO));
        saveRealTimeData(productInfoResponse);

        IResponse bduProductInfoResponse = context.send(deviceInf, new Request(P50B1Command.GET_BDU_PRODUCT_INFO));
        saveRealTimeData(bduProductInfoResponse);

        IResponse deviceInfoResponse = context.send(deviceInf, new Request(P50B1Command.GET_DEVICE_INFO));
        saveRealTimeData(deviceInfoResponse);

        IResponse cellManufacturerResponse = context.send(deviceInf, new Request(P50B1Command.GET_CELL_MANUFACTURER_INFO));
        saveRealTimeData(cellManufacturerResponse);

        IResponse internalInfoResponse = context.send(deviceInf, new Request(P50B1Command.GET_INTERNAL_INFO));
        saveRealTimeData(internalInfoResponse);
    }

    @Override
    public synchronized void fetchHistoryData(BmsChannelContext context, DeviceInf deviceInf, HistoryReqBean historyReqBean)
            throws BmsException {
        //判断当前是否存在运行中的任务
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }

        //若非追加更新；则重置
        if (BooleanUtils.isFalse(historyReqBean.getIsAdditional())) {
            // The reset is sent synchronously before any task exists, so if it throws, no task is
            // registered.
            context.send(deviceInf, new Request(P50B1Command.RESET_HISTORY_DATA));
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P50B1Command.GET_HISTORY_DATA);
        // Overwrites any earlier finished task for this device before the new one is submitted.
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    @Override
    public synchronized void fetchHistoryAlarm(BmsChannelContext context, DeviceInf deviceInf, HistoryReqBean historyReqBean)
            throws BmsException {
        //判断当前是否存在运行中的任务
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        // Same running-task guard as fetchHistoryData, sharing its per-device slot.
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }

        //若非追加更新；则重置
        if (BooleanUtils.isFalse(historyReqBean.getIsAdditional())) {
            // A non-additional alarm download first clears the device's alarm history.
            context.send(deviceInf, new Request(P50B1Command.RESET_HISTORY_ALARM));
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P50B1Command.GET_HISTORY_ALARM);
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    @Override
    public synchronized void fetchOperationRecord(BmsChannelContext context, DeviceInf deviceInf, HistoryReqBean historyReqBean)
            throws BmsException {

        //判断当前是否存在运行中的任务
        HistoryDownloadTask existTask = runningTasks.get(deviceInf.getDeviceId());
        // Same guard again; one download of any kind per device at a time.
        if (existTask != null && existTask.isRunning()) {
            throw new BusinessException(StatusCode.TASK_IS_RUNNING);
        }

        //若非追加更新；则重置
        if (BooleanUtils.isFalse(historyReqBean.getIsAdditional())) {
            // A non-additional record download first clears the device's operation records.
            context.send(deviceInf, new Request(P50B1Command.RESET_OPERATION_RECORD));
        }

        HistoryDownloadTask task = new HistoryDownloadTask(deviceInf, P50B1Command.GET_OPERATION_RECORD);
        runningTasks.put(deviceInf.getDeviceId(), task);
        executorService.submit(task);
    }

    @Override
    public IResponse setParamValue(BmsChannelContext context, DeviceInf deviceInf, MpDataBean mpData) throws BmsException {
        // isAnyBlank rejects null, empty and whitespace-only values for either field.
        if (StringUtils.isAnyBlank(mpData.getMpId(), mpData.getValue())) {
            throw new BmsException(String.format("Argument is invalid [%s,%s]", mpData.getMpId(), mpData.getValue()));
        }

        // The measure point's configured cid1 and cid2Set hex strings decide which command carries
        // the write.
        MeasurePoint measurePoint = cacheService.getMeasurePointById(mpData.getMpId());
        if (measurePoint == null ||
                StringUtils.isAnyBlank(measurePoint.getCid1(), measurePoint.getCid2Set())) {
            throw new BmsException("Measure point configuration is incorrect");
        }

        // Both codes are parsed to single bytes, and the pair together selects the command.
        byte cid1 = ByteUtils.hexStringToOneByte(measurePoint.getCid1());
        byte cid2 = ByteUtils.hexStringToOneByte(measurePoint.getCid2Set());

        Command cmd = P50B1Command.valOf(cid1, cid2);
        // An unknown byte pair gives null and is reported with the configured strings, not the
        // bytes.
        if (cmd == null) {
            throw new BmsException(String.format("CMD [%s,%s] is not supported", measurePoint.getCid1(), measurePoint.getCid2Set()));
        }

        Request request = new Request(cmd);
        // The whole MpDataBean rides on the request so the command's encoder can take the id and
        // value from it. The raw reply goes back to the caller.
        request.setData(mpData);
        return context.send(deviceInf, request);
    }

    @Override
    public void remoteControl(BmsChannelContext context, DeviceInf deviceInf, MpDataBean mpData) throws BmsException {
        // Unlike setParamValue, mpData is passed through without any check.
        context.send(deviceInf, new Request(P50B1Command.REMOTE_CONTROL, mpData));
    }

    @Override
    public Date getDeviceTime(BmsChannelContext context, DeviceInf deviceInf) throws BmsException {
        IResponse response = context.send(deviceInf, new Request(P50B1Command.GET_TIME));
        CommonResponse commonResponse = (CommonResponse) response;
        // The time is the first item of the reply's list.
        MpDataBean mpDataBean = commonResponse.getList().get(0);
        try {
            // The value must match the pattern exactly; any mismatch is rewrapped as BmsException
            // with the ParseException as cause.
            return DateUtils.parseDate(mpDataBean.getValue(), "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            throw new BmsException("Parse date time result error", e);
        }
    }

    @Override
    public void setDeviceTime(BmsChannelContext context, DeviceInf deviceInf, Date time) throws BmsException {
        MpDataBean mpData = new MpDataBean();
        // The time is sent as the decimal string of milliseconds since the epoch, and the encoder
        // for SET_TIME turns it into device format.
        mpData.setValue(String.valueOf(time.getTime()));
        context.send(deviceInf, new Request(P50B1Command.SET_TIME, mpData));
    }

    @Override
    public TaskStatusBean getTaskStatus(String deviceId) {
        HistoryDownloadTask task = runningTasks.get(deviceId);
        // Only a device that never started a download has no entry, so finished tasks still report
        // status.
        if (task == null) {
            throw new BusinessException(StatusCode.ILLEGAL_STATE);
        }

        return task.getTaskStatus();
    }

    @Override
    public void cancelTask(String deviceId) {
        HistoryDownloadTask task = runningTasks.get(deviceId);
        // An unknown device id is ignored silently. A cancelled task stays in the map, so its
        // status stays readable.
        if (task != null) {
            //停止任务
            task.shutdown();
        }
    }

    @Override
    public Command getCommand(byte cid1, byte cid2) {
        // Uses the same lookup as setParamValue and returns null for unsupported pairs.
        return P50B1Command.valOf(cid1, cid2);
    }

    @Override
    public void resetHistoryAlarm(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        channelContext.send(deviceInf, new Request(P50B1Command.RESET_HISTORY_ALARM));
    }

    @Override
    public void resetHistoryData(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        channelContext.send(deviceInf, new Request(P50B1Command.RESET_HISTORY_DATA));
    }

    @Override
    public void resetOperationRecord(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException {
        channelContext.send(deviceInf, new Request(P50B1Command.RESET_OPERATION_RECORD));
    }

    @Override
    public boolean needUnlock(String mpId) {
        // No measure point of this protocol requires unlocking before a write.
        return false;
    }

    @Override
    public Command getTestCommand(BmsVersion bmsVersion) {
        // Returns GET_TIME for every version, the same command preheatDevice sends.
        return P50B1Command.GET_TIME;
    }

    private void saveVoltageAndSoc(IResponse response) {
        // The analog reply must put SOC at index 0 and voltage at index 1; a list with fewer than
        // two items throws.
        CommonResponse commonRes = (CommonResponse) response;
        //保存soc
        MpDataBean socMpData = commonRes.getList().get(0);
        pointHistoryDataService.insert(socMpData);
        //保存电压
        MpDataBean voltageMpData = commonRes.getList().get(1);
        pointHistoryDataService.insert(voltageMpData);
    }
}
