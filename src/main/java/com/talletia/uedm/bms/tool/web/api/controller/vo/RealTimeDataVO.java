/*
 * Describes one measuring point in real-time data: its ID, name, unit, value and time. It also
 * holds a list of per-index readings for points flagged as multi.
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
public class RealTimeDataVO {
	@ApiModelProperty(value = "测点id")
	private String mpId;

	@ApiModelProperty(value = "测点是否为扩展测点")
	private Boolean isMulti;

	@ApiModelProperty(value = "测点属性名")
	private String name;

	@ApiModelProperty(value = "设备索引")
	private Integer deviceIndex;

	@ApiModelProperty(value = "测点索引")
	private Integer pointIndex;

	@ApiModelProperty(value = "测点值")
	private String val;

	@ApiModelProperty(value = "单位")
	private String unit;

	@ApiModelProperty(value = "数据值对应时间")
	private String curTime;

	/**
	 * Each entry carries its own device and point index, so one point can report several values.
	 */
	@ApiModelProperty(value = "扩展测点值")
	private List<MpValueVO> values;

	private String valDefines;
}
