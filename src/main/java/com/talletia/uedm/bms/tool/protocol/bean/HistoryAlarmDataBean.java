/*
 * Carries one history alarm record for a device: the alarm code, device and point indexes, start,
 * end and record times, and a save flag.
 */
package com.talletia.uedm.bms.tool.protocol.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class HistoryAlarmDataBean{

    private String deviceId;
    private String alarmCodeId;
    private int deviceIndex;
    private int pointIndex;
    private String startTime;
    private String endTime;
    private String time;
    private Boolean isSave;
}
