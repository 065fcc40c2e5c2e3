/*
 * Single-device form of the multi-device detail query: it has the same fields but one device id
 * instead of a list. No validation is declared, so paging and language may arrive null.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemDetailVo {
    @ApiModelProperty("告警码")
    private String id;

    @ApiModelProperty("巡检项对应的数字")
    private Integer itemNum;

    @ApiModelProperty("设备ID")
    private String deviceId;

    @ApiModelProperty("页码")
    private Integer pageNo;

    @ApiModelProperty("每页大小")
    private Integer pageSize;

    @ApiModelProperty("语言：\"zh-CN\"、\"en-US\"")
    private String language;
}
