/*
 * Combines one measure point's alarm settings with its definition, such as range, check rule, data
 * type and precision, in a mutable Lombok bean.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Description : 采集点对应告警配置
 */
@Getter
@Setter
@ToString
public class PointStandardDetail {

    /**
     * 采集点id,查询条件使用
     */
    private String id;

    /**
     * 告警类别
     */
    private String type;

    /**
     * 是否启用
     */
    private Boolean enable;

    /**
     * 值
     */
    private String value;

    /**
     * 中文名称
     */
    private String name;
    /**
     * 版本
     */
    private String bmsVersion;
    /**
     * 值类型
     */
    private String checkType;
    /**
     * 范围
     */
    private String range;
    /**
     * 判断类型
     */
    private String checkRule;
    /**
     * 数据类型
     */
    private String dataType;
    /**
     * 定义
     */
    private String valDefines;
    /**
     * 精度
     */
    private Integer precision;

    /**
     * valDefinesMap sits beside the String valDefines; nothing in this class fills one from the
     * other, so each must be set separately.
     */
    private Map<String, String> valDefinesMap;


}
