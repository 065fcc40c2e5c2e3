/*
 * Reports one device's version check and upgrade result, adding device name, version, status maps
 * and upgrade task ID to the fields inherited from InspectionItemBaseVO.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionVersionUpgradeVo extends InspectionItemBaseVO {
	@ApiModelProperty(value = "设备名称")
	private String deviceName;
	
	@ApiModelProperty(value = "版本号")
	private String version;
	
	@ApiModelProperty(value = "版本状态")
	private Map<String,Boolean> resultMap;
	
	@ApiModelProperty(value = "升级状态")
	private Map<String,Boolean> upgradeMap;
	
	@ApiModelProperty(value = "升级任务Id")
	private String upgradeTaskId;
	
	private Boolean status;
}
