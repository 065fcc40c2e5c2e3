/*
 * Names the device and measuring point for a remote control request; both IDs must be non-blank
 * when validated.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class RemoteControlVo {
	@NotBlank
	private String deviceId;
	
	@NotBlank
	private String mpId;
}
