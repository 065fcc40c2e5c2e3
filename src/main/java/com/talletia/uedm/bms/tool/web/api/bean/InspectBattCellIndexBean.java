package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 电池检查-电池包序号、单体电池序号
 */
@ToString
@Getter
@Setter
public class InspectBattCellIndexBean {

    /** 电池包序号 */
    private Integer deviceIndex;

    /** 单体电池序号 */
    private Integer pointIndex;

}
