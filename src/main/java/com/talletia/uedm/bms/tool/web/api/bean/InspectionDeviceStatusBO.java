/*
 * Records the Boolean result of one numbered inspection item on one device of a task; Lombok
 * generates accessors.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionDeviceStatusBO {
    private String taskId;
    private Integer item;
    private String deviceId;
    private Boolean result;
}
