/*
 * Holds one measure point value for a device, with its indexes, time and unit, as a Lombok bean.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Description : 点表值
 */
@Getter
@Setter
@ToString
public class MpDataBean {

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 采集点id
     */
    private String mpId;

    /**
     * 设备索引
     */
    private Integer deviceIndex;

    /**
     * 采集点索引
     */
    private Integer pointIndex;

    /**
     * 值
     */
    private String value;

    /**
     * 时间
     */
    private String time;

    /**
     * 单位
     */
    private String unit;

    /**
     * Declaring the two-argument constructor removes Java's default one, so this no-argument form
     * is kept explicitly.
     */
    public MpDataBean() {

    }

    /**
     * Sets only mpId and value; every other field stays null until set.
     */
    public MpDataBean(String mpId, String value) {
        this.mpId = mpId;
        this.value = value;
    }


}
