/*
 * Result row for a parameter inspection item. It pairs a parameter's name and id with its current,
 * original and standard values, its allowed range, the check type and rule, and the value
 * definitions. All are plain strings with no validation, and toString shows only these fields.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemParamVO extends InspectionItemBaseVO {
    @ApiModelProperty("参数名称")
    private String parameterName;
    @ApiModelProperty("参数ID")
    private String parameterId;
    @ApiModelProperty("当前值")
    private String realtimeValue;
    @ApiModelProperty("原始值")
    private String beforeValue;
    @ApiModelProperty("标准值")
    private String standardValue;
    @ApiModelProperty("参数范围")
    private String range;
    @ApiModelProperty("校验类型")
    private String checkType;
    @ApiModelProperty("校验规则")
    private String checkRule;
    @ApiModelProperty("值定义")
    private String valDefines;
}
