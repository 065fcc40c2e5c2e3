package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 告警属性: the alarm-level and dry-contact points of one alarm.
 */
@Getter
@Setter
@ToString
public class AlarmAttribute {

    private Integer id;

    private String protocol;

    private String name;

    private String levelMpId;

    private String dryMpId;
}
