/*
 * Result row for a battery data inspection item. It adds a parameter's name and id, current and
 * standard values, the judging standard and a suggestion. It also holds a detail name and a map of
 * ResultValueBean entries. Its generated toString leaves out the inherited base fields.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import com.talletia.uedm.bms.tool.web.api.bean.ResultValueBean;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemBattDataVO extends InspectionItemBaseVO {
    @ApiModelProperty("参数名称")
    private String parameterName;
    @ApiModelProperty("参数ID")
    private String parameterId;
    @ApiModelProperty("当前值")
    private String realtimeValue;
    @ApiModelProperty("标准值")
    private String standardValue;
    @ApiModelProperty("判断标准")
    private String standard;
    @ApiModelProperty("处置建议")
    private String suggestion;

    @ApiModelProperty("参数详情名称")
    private String parameterDetail;
    @ApiModelProperty("各个详情")
    private Map<String, ResultValueBean> detail;
}
