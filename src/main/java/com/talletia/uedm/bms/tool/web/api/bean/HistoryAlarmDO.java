/*
 * Stored history alarm: the device and alarm code, the device and point index, and the start, end,
 * create and update times, all held as text.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 历史告警 as stored.
 */
@Getter
@Setter
@ToString
public class HistoryAlarmDO {

    private String deviceId;

    private String alarmCodeId;

    private Integer deviceIndex;

    private Integer pointIndex;

    private String startTime;

    private String endTime;

    private String createTime;

    private String updateTime;
}
