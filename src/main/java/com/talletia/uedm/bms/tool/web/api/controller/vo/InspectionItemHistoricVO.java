/*
 * Result row for a historic-data inspection item. It has the same file fields as the realtime row:
 * file name and id, status and attachment name. It adds progress, elapsed time and remaining time,
 * all held as strings. Its toString omits the inherited base fields.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemHistoricVO extends InspectionItemBaseVO {
    @ApiModelProperty("文件名")
    private String fileName;

    @ApiModelProperty("文件Id")
    private String fileId;

    @ApiModelProperty("状态")
    private String status;

    @ApiModelProperty("附件名")
    private String xlsName;

    @ApiModelProperty("进度")
    private String progress;

    @ApiModelProperty("耗时")
    private String consumingTime;

    @ApiModelProperty("剩余时间")
    private String remainingTime;
}
