/*
 * Request body for editing an upgrade task. It has the same checks as the add form, plus a
 * required non-blank id. It has no execute flag.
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
public class UpgradeTaskEditVo {
    @ApiModelProperty(value = "任务id")
    @NotBlank
    private String id;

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
     * A LinkedHashMap keeps insertion order, so the entry order from the request is the package
     * order, keyed by package type and mapped to file id.
     */
    @ApiModelProperty("升级包顺序和升级文件map key:升级包类型 value:对应升级包类型的升级文件id")
    @NotEmpty
    private LinkedHashMap<String, String> map;
}
