/*
 * Holds paging, filter and sort parameters for listing upgrade packages: page number and size, a
 * version, type and battery model lists, and a sort way and column. None of these is validated, so
 * the boxed page values may be null.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeFileListVo {
	@ApiModelProperty(value = "页数")
	private Integer pageNo;

	@ApiModelProperty(value = "页数据量")
	private Integer pageSize;

	@ApiModelProperty(value = "版本号")
	private String version;

	@ApiModelProperty(value = "升级包类型")
	private List<String> typeList;

	@ApiModelProperty(value = "电池型号")
	private List<String> batteryModelList;

	@ApiModelProperty(value = "排序方式")
	private String sortWay;

	@ApiModelProperty(value = "排序字段")
	private String orderCol;
}
