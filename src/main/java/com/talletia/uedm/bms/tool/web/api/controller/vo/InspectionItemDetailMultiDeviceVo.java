/*
 * Query for an inspection item's details across several devices. It takes an item id and number, a
 * device id list, page number and size, and a language code such as zh-CN or en-US. No constraints
 * are declared, so any field may be null.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemDetailMultiDeviceVo {
    @ApiModelProperty("告警码")
    private String id;

    @ApiModelProperty("巡检项对应的数字")
    private Integer itemNum;

    @ApiModelProperty("设备ID列表")
    private List<String> deviceIds;

    @ApiModelProperty("页码")
    private Integer pageNo;

    @ApiModelProperty("每页大小")
    private Integer pageSize;

    @ApiModelProperty("语言：\"zh-CN\"、\"en-US\"")
    private String language;
}
