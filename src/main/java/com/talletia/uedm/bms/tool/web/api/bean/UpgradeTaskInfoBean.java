/*
 * Upgrade task record: its name, battery model, status and visibility flag, its start, end and
 * update times as text, and its counts of successes and failures.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 升级任务
 */
@Getter
@Setter
@ToString
public class UpgradeTaskInfoBean {

    private String id;

    private String name;

    private String batteryModel;

    /**
     * UpgradeTaskStatusEnum value
     */
    private String status;

    /**
     * false for the tasks that an inspection creates
     */
    private Boolean isShow;

    private String startTime;

    private String endTime;

    private String updateTime;

    private Integer successNum;

    private Integer failedNum;
}
