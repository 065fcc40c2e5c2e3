/*
 * Request body for creating an upgrade task. Bean validation rejects a blank name or battery model
 * and an empty device list or package map, and Lombok generates the accessors and toString.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashMap;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeTaskAddVo {
    @ApiModelProperty("任务名称")
    @NotBlank
    private String name;

    @ApiModelProperty("电池型号")
    @NotBlank
    private String batteryModel;

    @ApiModelProperty("设备")
    @NotEmpty
    private List<String> devices;

    /**
     * A LinkedHashMap keeps insertion order, so the order of its entries carries the package
     * sequence.
     */
    @ApiModelProperty("升级包顺序和升级文件map key:升级包类型 value:对应升级包类型的升级文件id")
    @NotEmpty
    private LinkedHashMap<String, String> map;

    /**
     * This flag has no constraint, so it may arrive as null.
     */
    private Boolean isExecute;
}
