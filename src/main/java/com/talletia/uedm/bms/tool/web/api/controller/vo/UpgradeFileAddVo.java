/*
 * Carries a new upgrade package. Battery model, package type, version and file ID are required,
 * while the applicable versions and description are optional.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString
public class UpgradeFileAddVo {
	@ApiModelProperty(value = "电池型号")
	@NotBlank
	private String batteryModel;

	@ApiModelProperty(value = "升级包类型")
	@NotBlank
	private String type;

	/**
	 * The version must be non-blank and at most 128 characters.
	 */
	@ApiModelProperty(value = "升级包版本号")
	@Length(max = 128)
	@NotBlank
	private String version;

	@ApiModelProperty(value = "升级包文件标识")
	@NotBlank
	private String fileId;

	/**
	 * This field has no constraint, so a null or empty list is accepted.
	 */
	@ApiModelProperty(value = "升级适用版本")
	private List<String> fileUseVersion;

	@ApiModelProperty(value = "描述")
	private String description;
}
