/*
 * Carries one inspection export result for a task and device as a mutable bean whose accessors and
 * toString Lombok generates.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Description : 数据巡检vo类
 */
@Getter
@Setter
@ToString
public class InspectionXlsExportResultBean {

    private String taskId;

    private String deviceId;

    private String type;

    private String fileName;

    private String status;

    private String fileId;

    private String xlsName;

    /**
     * startTime and endTime are plain strings, so no date parsing or format check happens here.
     */
    private String startTime;

    private String endTime;

}
