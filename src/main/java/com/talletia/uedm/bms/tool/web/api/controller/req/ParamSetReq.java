/*
 * Request to set one point value, built on BaseDeviceReq. mpId must contain non-whitespace text,
 * but val only has to be non-null, so an empty string passes validation.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 参数设置请求
 */
@ToString(callSuper = true)
public class ParamSetReq extends BaseDeviceReq {

    @NotBlank(message = "mpId is required")
    @Getter
    @Setter
    private String mpId;

    @NotNull(message = "val is required")
    @Getter
    @Setter
    private String val;
}
