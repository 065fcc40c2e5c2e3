/*
 * Holds one measuring-point reading, addressed by device and point index, with its value and time
 * both kept as text.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MpValueVO {
	@ApiModelProperty(value = "设备索引")
	private Integer deviceIndex;

	@ApiModelProperty(value = "测点索引")
	private Integer pointIndex;

	@ApiModelProperty(value = "测点值")
	private String val;

	@ApiModelProperty(value = "数据值对应时间")
	private String curTime;
}
