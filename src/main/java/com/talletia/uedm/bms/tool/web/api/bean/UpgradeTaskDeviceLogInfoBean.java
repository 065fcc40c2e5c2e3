/*
 * Lombok data holder that pairs a device and a sequence number with its upgrade log text.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeTaskDeviceLogInfoBean {
    private String id;

    private String deviceId;

    private Integer sequence;

    private String upgradeLog;
}
