/*
 * Gathers a task id, BMS version, a DeviceInfo list, battery count, upgrade fields and an
 * InspectStandard in one object; Lombok generates accessors and toString.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class InspectionTaskExecuteInfoBean {
    private String id;
    private String bmsVersion;
    private List<DeviceInfo> deviceInfoList;
    private Integer batteryNum;
    private Boolean isUpgrade;
    private String bms;
    private String bdu;
    private InspectStandard inspectionStandard;

}
