/*
 * Result row for a realtime-data inspection item. It adds file name and id, status and attachment
 * name to the base fields, and its toString omits the inherited ones.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemRealtimeVO extends InspectionItemBaseVO {
    @ApiModelProperty("文件名")
    private String fileName;

    @ApiModelProperty("文件Id")
    private String fileId;

    @ApiModelProperty("状态")
    private String status;

    @ApiModelProperty("附件名")
    private String xlsName;
}
