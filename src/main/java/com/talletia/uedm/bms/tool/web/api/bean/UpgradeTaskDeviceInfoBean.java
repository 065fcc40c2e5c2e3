/*
 * Lombok data holder that ties a device to a named task, with a type, a sequence number, a skip
 * flag and a status string.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeTaskDeviceInfoBean {
    private String id;

    private String taskName;

    private String type;

    private Integer sequence;

    private Boolean isSkip;

    private String deviceId;

    private String status;
}
