/*
 * Asks to set a device's clock; both the device ID and the time text must be non-blank, but the
 * time's format is not checked here.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SetDeviceTimeVo {
	@NotBlank
	private String deviceId;
	
	@NotBlank
	private String time;
}
