/*
 * Request body for editing an inspection task. It carries the task id and name, site and project
 * details, contact data, and the devices and inspection items to run. It may also carry optional
 * upgrade package file ids. Bean Validation annotations set the rules checked when the object is
 * validated. Strings marked not blank need at least one non-whitespace character. Lists marked not
 * empty need at least one element. Length limits count characters.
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
public class InspectionEditTaskVO {

	@NotBlank
    @ApiModelProperty("任务ID")
    private String id;

	@NotBlank
	@Length(max = 256)
    @ApiModelProperty("任务名字")
    private String name;
    @NotBlank
    @Length(max = 256)
    @ApiModelProperty("营销项目名称")
    private String marketProject;
    @NotBlank
    @Length(max = 256)
    @ApiModelProperty("站点区域名称")
    private String siteGroupName;
    @NotBlank
    @Length(max = 256)
    @ApiModelProperty("站点名称编号")
    private String siteNameNum;
    @NotEmpty
    @ApiModelProperty("站点类型")
    private List<String> siteType;
    /**
     * Not marked not blank, so null or an empty value passes; only more than 256 characters fails.
     */
    @Length(max = 256)
    @ApiModelProperty("巡检人员")
    private String inspectionPerson;
    /**
     * Null passes both checks; a set value must be a well-formed address of at most 128
     * characters.
     */
    @Length(max = 128)
    @Email
    @ApiModelProperty("邮箱")
    private String email;
    @Length(max = 50)
    @ApiModelProperty("电话号码")
    private String phoneNum;
    @NotBlank
    @ApiModelProperty("BMS版本")
    private String bmsVersion;
    @NotEmpty
    @ApiModelProperty("设备ID列表")
    private List<String> deviceIds;
    @NotBlank
    @ApiModelProperty("巡检规则ID")
    private String inspectStandardId;
    @NotEmpty
    @ApiModelProperty("巡检项列表")
    private List<String> inspectionItem;
    /**
     * Has no constraint, so it may arrive null.
     */
    @ApiModelProperty("电池实际数")
    private Integer batteryNum;
    /**
     * The only Integer here with a constraint: a null mode fails with this message.
     */
    @NotNull(message = "Inspection mode must be not null")
    @ApiModelProperty("巡检模式")
    private Integer mode;
    
    /**
     * This flag and the two file ids below have no constraints, so each may be null.
     */
    @ApiModelProperty("是否需要升级")
    private Boolean isUpgrade;
    @ApiModelProperty("BMS升级包文件ID")
    private String bms;
    @ApiModelProperty("BDU升级包文件ID")
    private String bdu;
}
