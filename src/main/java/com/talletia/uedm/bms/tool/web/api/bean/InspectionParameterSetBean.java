/*
 * Holds a device's beforeValue and standardValue for one mpId in a task, both as strings, with a
 * Boolean result; Lombok generates accessors.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionParameterSetBean {
    private String taskId;
    private String deviceId;
    private String mpId;
    private String beforeValue;
    private String standardValue;
    private Boolean result;
}
