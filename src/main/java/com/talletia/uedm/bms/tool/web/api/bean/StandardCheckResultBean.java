/*
 * Output row for the inspection task list: the task id, the name and id of the standard it uses,
 * and a status string. It has plain accessors, and toString prints all four fields.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import io.swagger.annotations.ApiModelProperty;

/**
 * 巡检任务列表出参
 */
public class StandardCheckResultBean {
    /**
     * This is the task's own id, separate from inspectStandardId below, which identifies the
     * standard the task follows.
     */
    @ApiModelProperty("巡检任务ID")
    private String id;
    @ApiModelProperty("巡检标准名称")
    private String standardName;
    @ApiModelProperty("巡检标准ID")
    private String inspectStandardId;
    /**
     * Status is free text, and nothing in this class limits which values it may hold.
     */
    @ApiModelProperty("巡检任务状态")
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public void setInspectStandardId(String inspectStandardId) {
        this.inspectStandardId = inspectStandardId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return this.id;
    }

    public String getStandardName() {
        return this.standardName;
    }

    public String getInspectStandardId() {
        return this.inspectStandardId;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // Getter order in this string matches the field order, which keeps log output easy to line
        // up with the declarations.
        return "StandardCheckResultBean(id=" + this.getId() + ", standardName=" + this.getStandardName() + ", inspectStandardId=" + this.getInspectStandardId() + ", status=" + this.getStatus() + ")";
    }
}
