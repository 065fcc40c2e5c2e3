/*
 * Holds the battery model, package type and version used to check an upgrade package; none of the
 * fields is validated, so any may be null.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeFileCheckVo {
	@ApiModelProperty(value = "电池型号")
	private String batteryModel;

	@ApiModelProperty(value = "升级包类型")
	private String type;

	@ApiModelProperty(value = "升级包版本号")
	private String version;
}
