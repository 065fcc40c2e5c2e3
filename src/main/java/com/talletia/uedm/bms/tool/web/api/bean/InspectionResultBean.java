/*
 * Summarises one inspection task with its name, standard name, update, begin and end times, status
 * and item counts; Lombok generates accessors and toString.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class InspectionResultBean {
    private String taskId;
    private String taskName;
    private String inspectStandardName;
    private String updateTime;
    private String beginTime;
    private String endTime;
    private String status;
    /**
     * Both counts are Integer objects, so either can be null as well as zero.
     */
    private Integer compeledItem;
    private Integer allItem;
}
