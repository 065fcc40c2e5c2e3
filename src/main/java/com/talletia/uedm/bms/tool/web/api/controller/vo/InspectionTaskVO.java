/*
 * Carries the request body for an inspection task: the site, contact and device fields, the
 * inspection rule and items, the mode, and the optional upgrade package file IDs. The constraints
 * reject bad input only when the object is validated, and Lombok generates the getters, setters
 * and toString.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString
public class InspectionTaskVO {
	@ApiModelProperty(value = "任务ID")
	private String id;

	/**
	 * NotBlank rejects null, empty and whitespace-only text, and Length caps the text at 256
	 * characters. The same pair is used on the next three fields.
	 */
	@NotBlank
	@Length(max = 256)
	@ApiModelProperty(value = "任务名字")
	private String name;

	@NotBlank
	@Length(max = 256)
	@ApiModelProperty(value = "营销项目名称")
	private String marketProject;

	@NotBlank
	@Length(max = 256)
	@ApiModelProperty(value = "站点区域")
	private String siteGroupName;

	@NotBlank
	@Length(max = 256)
	@ApiModelProperty(value = "站点名称")
	private String siteNameNum;

	/**
	 * NotEmpty rejects a null or empty list but does not check its elements, so a list holding one
	 * blank string passes.
	 */
	@NotEmpty
	@ApiModelProperty(value = "站点类型")
	private List<String> siteType;

	@Length(max = 256)
	@ApiModelProperty(value = "巡检人员")
	private String inspectionPerson;

	/**
	 * Both constraints accept null, so email is optional; when set, it must look like an address
	 * and fit in 128 characters.
	 */
	@Length(max = 128)
	@Email
	@ApiModelProperty(value = "邮箱")
	private String email;

	@Length(max = 50)
	@ApiModelProperty(value = "电话号码")
	private String phoneNum;

	@NotBlank
	@ApiModelProperty(value = "BMS版本")
	private String bmsVersion;

	@NotEmpty
	@ApiModelProperty(value = "设备ID列表")
	private List<String> deviceIds;

	@ApiModelProperty(value = "巡检规则ID")
	private String inspectStandardId;

	@ApiModelProperty(value = "巡检规则名称")
	private String inspectStandardName;

	@ApiModelProperty(value = "巡检项列表")
	private List<String> inspectionItem;

	@ApiModelProperty(value = "电池实际数")
	private Integer batteryNum;

	@NotNull(message = "Inspection mode must be not null")
	@ApiModelProperty(value = "巡检模式")
	private Integer mode;

	@ApiModelProperty(value = "是否需要升级")
	private Boolean isUpgrade;

	@ApiModelProperty(value = "BMS升级包文件ID")
	private String bms;

	@ApiModelProperty(value = "BDU升级包文件ID")
	private String bdu;
}
