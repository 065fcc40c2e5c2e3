/*
 * Carries the changes for an existing upgrade package: a required non-blank ID plus the applicable
 * versions and description, which are not validated.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeFileEditVo {
	@ApiModelProperty(value = "标准标识")
	@NotBlank
	private String id;

	@ApiModelProperty(value = "升级适用版本")
	private List<String> fileUseVersion;

	@ApiModelProperty(value = "描述")
	private String description;
}
