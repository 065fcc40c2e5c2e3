package com.talletia.uedm.bms.tool.protocol.constant;

/**
 * {@link WriteType}指令的写入类型
 *
 */
public enum WriteType {
    /**
     * 无需写入
     */
    NONE,
    /**
     * 写入{@link StorageType#REAL_TIME_DATA}、{@link StorageType#ALARM_ATTR}类型
     */
    COMMON,
    /**
     * 写入历史数据
     */
    HISTORY,
    /**
     * 写入系统设置参数
     */
    SET_VAL,
    /**
     * 写入系统时间
     */
    SET_TIME,
    /**
     * 控制（远程操作、远控接点）
     */
    CONTROL
}
