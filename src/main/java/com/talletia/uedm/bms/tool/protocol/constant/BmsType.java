/*
 * Distinguishes ordinary wall-mounted BMS units from tower units.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum BmsType {

    /**
     * 普通壁挂
     */
    GENERAL,
    /**
     * 塔桶
     */
    TOWER;

}
