/*
 * Records one inspection check in a task: a parameter's real-time value beside its standard value,
 * a nullable Boolean pass result, and detail text.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionBattDataAllBean {

    /** 点检任务ID */
    private String taskId;

    /** 实时参数ID */
    private String parameterId;

    /** 实时值 */
    private String realtimeValue;

    /** 标准值 */
    private String standardValue;

    /** 通过结果 */
    private Boolean result;

    /** 详情 */
    private String detail;

}
