/*
 * Groups one inspection's site, contact, version, standard and time details with its device and
 * item lists; Lombok generates accessors and toString.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class InspectionDetailBean {
    private String marketProject;
    private String siteGroupName;
    private String siteNameNum;
    /**
     * This is a list here, while InspectionTaskBean holds siteType as one String, and
     * inspectionItem below is likewise a list of Integers rather than a String.
     */
    private List<String> siteType;
    private String inspectionPerson;
    private String email;
    private String phoneNum;
    private String bmsVersion;
    private String inspectStandardName;
    private String inspectStandardId;
    private String beginTime;
    private String endTime;
    private String updateTime;
    private List<InspectionDeviceBean> device;
    private List<Integer> inspectionItem;
}
