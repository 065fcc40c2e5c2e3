package com.talletia.uedm.bms.tool.web.api.controller.req;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 设备请求基础类
 */
@Getter
@Setter
@ToString
public class BaseDeviceReq {

    @NotBlank
    private String deviceId;

    /**
     * 语言, for the names that the query picks from the i18n JSON
     */
    private String language;
}
