/*
 * Carries one Boolean result with text detail for a task, device and parameter; Lombok generates
 * accessors and toString.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionBattDataSingleBean {
    private String taskId;
    private String deviceId;
    private String parameterId;
    private Boolean result;
    private String detail;
}
