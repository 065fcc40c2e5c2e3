/*
 * Lombok generates accessors and toString for an ID, a BMS version and an integer type code from 1
 * to 9.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class InspectStandardTemplate {

    /** id */
    private String id;

    /** bms版本 */
    private String bmsVersion;

    /** 类型:1-设备通用参数,2-MODBUS通用参数,3-BMS通用参数,4-BMS电气安全参数 5-BMS温度限值参数,6-充电限值参数,7-电池检测参数,8-NBMS通信参数,9-其他参数 */
    private Integer type;

}
