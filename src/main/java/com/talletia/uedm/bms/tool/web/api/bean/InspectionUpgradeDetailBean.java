/*
 * Holds one inspection upgrade record for a task and device as a mutable bean, with getters,
 * setters and toString generated by Lombok.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionUpgradeDetailBean {

    private String taskId;

    private String deviceId;

    private String type;

    private String version;

    /**
     * fileIds is one String, so any splitting into separate ids happens outside this class.
     */
    private String fileIds;

    private Boolean result;

    private Boolean upgradeStatus;

    private String upgradeTaskId;

}
