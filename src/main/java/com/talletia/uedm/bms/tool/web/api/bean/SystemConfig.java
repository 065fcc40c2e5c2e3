package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 系统配置, a value stored under a code.
 */
@Getter
@Setter
@ToString
public class SystemConfig {

    private String code;

    private String content;

    private String createTime;

    private String updateTime;
}
