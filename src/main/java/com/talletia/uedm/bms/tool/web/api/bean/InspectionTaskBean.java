/*
 * Holds one full inspection task with site and contact data, BMS version, devices, standard,
 * items, status, progress, timestamps, mode and upgrade fields; Lombok generates accessors and
 * toString.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class InspectionTaskBean {
    private String id;
    private String name;
    private String marketProject;
    private String siteGroupName;
    private String siteNameNum;
    private String siteType;
    private String inspectionPerson;
    private String email;
    private String phoneNum;
    private String bmsVersion;
    /**
     * Device ids are kept in one String here, unlike the device list in InspectionDetailBean.
     */
    private String deviceIds;
    private Integer batteryNum;
    private String inspectStandardId;
    /**
     * One String here, while InspectionDetailBean keeps inspectionItem as a list of Integers.
     */
    private String inspectionItem;
    private String status;
    private String progress;
    private Integer inspectionItemNum;
    private String gmtCreate;
    private String gmtModified;
    private String beginTime;
    private String endTime;
    private Integer mode;
    /**
     * A Boolean object, so it can be null as well as true or false.
     */
    private Boolean isUpgrade;
    private String bms;
    private String bdu;
    private String upgradeTaskId;
}
