package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 批量参数设置详情, one parameter of a device's task.
 */
@Getter
@Setter
@ToString
public class ParamSettingDetailBean {

    private String mpId;

    private String name;

    private String paramType;

    private String unit;

    private String range;

    private String value;

    /**
     * ParamSettingStatusEnum code; null until the parameter has been sent.
     */
    private Integer status;

    private String description;
}
