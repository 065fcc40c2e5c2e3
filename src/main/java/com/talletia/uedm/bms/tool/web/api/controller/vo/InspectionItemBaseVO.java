/*
 * Common fields for each inspection item result: item id, name, a Boolean result that may be null,
 * and the checked device. The result row types in this package extend it.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemBaseVO {
    @ApiModelProperty("id")
    private String id;

    @ApiModelProperty("名称")
    private String name;

    @ApiModelProperty("结果")
    private Boolean result;

    @ApiModelProperty("deviceId")
    private String deviceId;
}
