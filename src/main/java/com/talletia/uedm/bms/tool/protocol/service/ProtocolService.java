package com.talletia.uedm.bms.tool.protocol.service;

import com.talletia.uedm.bms.tool.protocol.BmsChannelContext;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.bean.HistoryReqBean;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.TaskStatusBean;

import java.util.Date;

/**
 * Protocol-specific operations against one BMS device. Device calls go through the given channel
 * context and report protocol failures as BmsException. The history fetches start background work
 * per device; its progress is read with getTaskStatus and stopped with cancelTask, both keyed by
 * device ID.
 */
public interface ProtocolService {

    /**
     * 设备地址和型号检测
     *
     * @param deviceInf
     * @param timeout 超时
     * @return
     * @throws BmsException
     */
    AddressDetectResult addressDetect(BmsChannelContext channelContext, DeviceInf deviceInf, long timeout) throws BmsException;

    /**
     * 预热设备
     *
     * @param deviceInf
     * @throws BmsException
     */
    void preheatDevice(BmsChannelContext channelContext, DeviceInf deviceInf, long timeout) throws BmsException;

    /**
     * 获取BMS序列号
     *
     * @param deviceInf
     * @return
     * @throws BmsException
     */
    String getBmsSn(BmsChannelContext channelContext,DeviceInf deviceInf) throws BmsException;

    /**
     * 获取实时数据
     *
     * @param deviceInf
     * @throws BmsException
     */
    void realTimeData(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException;
    /**
     * Reads the device's current alarms. Like realTimeData it returns nothing, because the results
     * are stored by the implementation rather than handed back to the caller.
     */
    void realTimeAlarm(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException;

    /**
     * Reads the device's parameter groups. Results are stored by the implementation rather than
     * returned, hence void.
     */
    void fetchParam(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException;

    /**
     * 获取告警属性
     *
     * @param deviceInf
     * @throws BmsException
     */
    void fetchAlarmAttr(BmsChannelContext channelContext,DeviceInf deviceInf) throws BmsException;

    /**
     * 获取产线和版本信息
     *
     * @param deviceInf
     * @throws BmsException
     */
    void fetchProductionInfo(BmsChannelContext channelContext,DeviceInf deviceInf) throws BmsException;


    /**
     * 获取历史数据
     *
     * @param deviceInf
     * @throws BmsException
     */
    void fetchHistoryData(BmsChannelContext channelContext,DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException;

    /**
     * 获取历史告警
     *
     * @param deviceInf
     * @throws BmsException
     */
    void fetchHistoryAlarm(BmsChannelContext channelContext,DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException;

    /**
     * 获取操作记录
     *
     * @param deviceInf
     * @throws BmsException
     */
    void fetchOperationRecord(BmsChannelContext channelContext,DeviceInf deviceInf, HistoryReqBean historyReqBean) throws BmsException;




    /**
     * 设置值
     *
     * @param channelContext
     * @param deviceInf
     * @param mpDataBean
     */
    IResponse setParamValue(BmsChannelContext channelContext, DeviceInf deviceInf, MpDataBean mpDataBean) throws BmsException;
    /**
     * Sends a control command described by the given point data. Unlike setParamValue, no response
     * is handed back, so a caller only learns of failure through BmsException.
     */
    void remoteControl(BmsChannelContext channelContext, DeviceInf deviceInf, MpDataBean mpDataBean) throws BmsException;


    /**
     * 获取设备时间
     *
     * @param channelContext
     * @param deviceInf
     * @throws BmsException
     */
    Date getDeviceTime(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException;

    /**
     * 设置设备时间
     *
     * @param channelContext
     * @param deviceInf
     * @throws BmsException
     */
    void setDeviceTime(BmsChannelContext channelContext, DeviceInf deviceInf, Date dateTime) throws BmsException;

    /**
     * 查询历史查询任务状态
     *
     * @param deviceId
     * @return
     */
    TaskStatusBean getTaskStatus(String deviceId);

    /**
     * 取消任务
     *
     * @param deviceId
     */
    void cancelTask(String deviceId);

    /**
     * 根据CID1和CID2查找命令
     *
     * @param cid1
     * @param cid2
     * @return
     */
    Command getCommand(byte cid1, byte cid2);


    /**
     * 复位设备历史告警
     * @param channelContext
     * @param deviceInf
     * @throws BmsException
     */
    void resetHistoryAlarm(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException;

    /**
     * 复位设备历史数据
     * @param channelContext
     * @param deviceInf
     * @throws BmsException
     */
    void resetHistoryData(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException;

    /**
     * 复位操作记录
     * @param channelContext
     * @param deviceInf
     * @throws BmsException
     */
    void resetOperationRecord(BmsChannelContext channelContext, DeviceInf deviceInf) throws BmsException;

    /**
     * 判断某个测点的设置是否需要预处理【解锁】
     * @param mpId
     * @return
     */
    boolean needUnlock(String mpId);


    /**
     * Return test command
     * @param bmsVersion
     * @return
     */
    Command getTestCommand(BmsVersion bmsVersion);
}
