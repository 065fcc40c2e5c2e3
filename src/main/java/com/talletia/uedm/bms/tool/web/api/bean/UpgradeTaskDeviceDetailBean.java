/*
 * Lombok data holder for one device's entry in the deviceInfo list of UpgradeTaskDetailBean.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeTaskDeviceDetailBean {
    private String deviceId;

    private String deviceName;

    private Map<String,String> status;

    private String upgradeLog;
}
