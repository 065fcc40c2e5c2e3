/*
 * Kinds of read operation: none, single or multiple devices, history alarms, history data,
 * operation records, or address detection.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum ReadType {

    NONE,

    /**
     * 读取单个设备数据
     */
    SINGLE_DEVICE,

    /**
     * 读取多个设备数据
     */
    MULTI_DEVICE,

    /**
     * 读取历史告警
     */
    HISTORY_ALARM,

    /**
     * 读取历史数据
     */
    HISTORY_DATA,

    /**
     * 读取操作日志
     */
    OP_RECORD,

    /**
     * 地址识别
     */
    ADDRESS_DETECT;
}
