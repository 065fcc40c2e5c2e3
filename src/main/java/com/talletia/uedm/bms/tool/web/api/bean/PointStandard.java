package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Description : 告警配置bean
 */
@Getter
@Setter
@ToString
public class PointStandard {

    /**
     * 采集点id
     */
    private String id;

    /**
     * 告警级别
     */
    private Integer type;

    /**
     * 是否启用
     */
    private Boolean enable;

    /**
     * 值
     */
    private String value;
}
