/*
 * Result row for an alarm inspection item. It adds the alarm code and name, reason, suggested and
 * actual handling, per-cell details, a measurement point id and the BMS version to the base
 * fields. Its generated toString prints only the fields declared here.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import com.talletia.uedm.bms.tool.web.api.bean.InspectBattCellIndexBean;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemAlarmVO extends InspectionItemBaseVO {
    @ApiModelProperty("告警码")
    private String alarmCode;
    @ApiModelProperty("告警名称")
    private String alarmName;
    @ApiModelProperty("处置建议")
    private String suggestion;
    @ApiModelProperty("告警原因")
    private String reason;
    @ApiModelProperty("实际处理措施")
    private String measure;
    @ApiModelProperty("单体详情")
    private List<InspectBattCellIndexBean> cells;

    private Boolean isMulti;

    @ApiModelProperty("测点ID")
    private String mpId;

    @ApiModelProperty("BMS版本号")
    private String bmsVersion;
}
