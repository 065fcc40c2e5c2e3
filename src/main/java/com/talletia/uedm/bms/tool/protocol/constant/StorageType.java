/*
 * Categories of stored data: none, real-time data, alarm attributes, history data, history alarms
 * and operation records.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum StorageType {
    NONE,
    REAL_TIME_DATA,
    ALARM_ATTR,
    HISTORY_DATA,
    HISTORY_ALARM,
    OP_RECORD,
}
