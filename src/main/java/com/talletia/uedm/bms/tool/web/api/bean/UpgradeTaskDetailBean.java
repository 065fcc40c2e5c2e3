/*
 * A plain Lombok data holder for one upgrade task: its bms, bdu and boot file ids, names and
 * sequence numbers, start, end and update time strings, success, failed and total counts, and a
 * per-device list.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeTaskDetailBean {
    private String id;

    private String name;

    private String batteryModel;

    private String status;

    private String bmsFileId;

    private String bduFileId;

    private String bootFileId;

    private Integer bmsSequence;

    private Integer bduSequence;

    private Integer bootSequence;

    private String bmsFileName;

    private String bduFileName;

    private String bootFileName;

    /**
     * Times are kept as strings, so no date format is enforced here.
     */
    private String startTime;

    private String endTime;

    private String updateTime;

    private Integer successNum;

    private Integer failedNum;

    private Integer totalNum;

    private List<UpgradeTaskDeviceDetailBean> deviceInfo;
}
