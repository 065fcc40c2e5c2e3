package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Map;

/**
 * @Description: 获取电池检查标准MP列表
 */
@ToString
@Setter
@Getter
public class InspectStandardTemplateMpBean {

    /** id */
    private String id;

    /** bms版本 */
    private String bmsVersion;

    /** 类型：1-设备通用参数,2-MODBUS通用参数,3-BMS通用参数,4-BMS电气安全参数,5-BMS温度限值参数,6-充电限值参数,7-电池检测参数,8-NBMS通信参数,9-其他参数 */
    private String type;

    /** 点检项是否检验,true-检验,false-不检验 */
    private Boolean enable;

    /** 名称 */
    private String name;

    /** 检查类型 */
    private String checkType;

    /** 检查位数 */
    private String range;

    /** 检查规则 */
    private String checkRule;

    /** 数据类型 */
    private String dataType;

    /** 枚举值 */
    private String valDefines;

    /** 设备精度  */
    private Integer precision;

    /** 枚举 */
    private Map<String, String> valDefinesMap;

}
