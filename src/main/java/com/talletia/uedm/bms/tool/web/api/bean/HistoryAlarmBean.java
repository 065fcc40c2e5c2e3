/*
 * History-alarm list row: the same device, code, index and time fields as HistoryAlarmDO, plus a
 * display name and an isMulti flag. Child repeats only the index and time fields, so rows grouped
 * under one alarm leave out the device and code they share.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 历史告警, one row of the list; a multi alarm carries its rows in values.
 */
@Getter
@Setter
@ToString
public class HistoryAlarmBean {

    private String deviceId;

    private String alarmCodeId;

    private String name;

    private Boolean isMulti;

    private Integer deviceIndex;

    private Integer pointIndex;

    private String startTime;

    private String endTime;

    private String createTime;

    private String updateTime;

    private List<Child> values;

    @ToString
    @Setter
    @Getter
    public static class Child {

        private Integer deviceIndex;

        private Integer pointIndex;

        private String startTime;

        private String endTime;
    }
}
