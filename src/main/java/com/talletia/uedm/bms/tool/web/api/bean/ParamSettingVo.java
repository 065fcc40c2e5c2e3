/*
 * Presents one measure point for parameter setting: its current value, indexes, check rule, range,
 * unit, enum definitions as a Map, and real-time values, with Lombok accessors.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * mpId, name and values are public, so code can read or replace them directly as well as through
 * the accessors; the other fields are private.
 */
@Getter
@Setter
@ToString
public class ParamSettingVo {

    /**
     * 采集点id
     */
    public String mpId;

    /**
     * 中文名称
     */
    public String name;

    /**
     * 值
     */
    private String val;

    /**
     * 是否为多索引数据
     */
    private Boolean isMulti;

    /**
     * 设备索引
     */
    private Integer deviceIndex;

    /**
     * 校验规则
     */
    private String checkRule;

    /**
     * 点索引
     */
    private Integer pointIndex;

    /*
    nowRealData
     */
    public List<RealTimeData> values;

    /** 单位 */
    private String unit;

    /**
     * 数据类型0=INT，1=float，2=long，4=enum，5=string
     */
    private String dataType;

    /**
     * 返回码定义（枚举类型）
     */
    private Map<String, String> valDefines;

    /**
     * 检查方式
     */
    private String checkType;

    /**
     * 值范围
     */
    private String range;

    /**
     * 是否可下发
     */
    private Boolean enableSet;


}
