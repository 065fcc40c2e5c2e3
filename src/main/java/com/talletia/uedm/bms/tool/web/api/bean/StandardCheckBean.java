/*
 * Input for deleting or updating inspection standards: a list of standard ids and a type string
 * that picks the operation. Both fields are marked @NotNull for Bean Validation and Swagger.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * 巡检标准 删除更新 入参
 */
public class StandardCheckBean {
    @ApiModelProperty("巡检标准id")
    @NotNull
    private List<String> ids;
    @ApiModelProperty("编辑或者删除逻辑")
    @NotNull
    private String type;

    public void setIds(@NotNull List<String> ids) {
        this.ids = ids;
    }

    public void setType(@NotNull String type) {
        this.type = type;
    }

    @NotNull
    public List<String> getIds() {
        return this.ids;
    }

    @NotNull
    public String getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "StandardCheckBean(ids=" + this.getIds() + ", type=" + this.getType() + ")";
    }
}
