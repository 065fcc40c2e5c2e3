/*
 * Holds historical data for one device parameter, with Lombok generating a getter and setter per
 * field and toString for both the outer class and Child. Unlike HistoryData, the pack and cell
 * indexes are strings here.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * @Description: 历史数据
 */
@ToString
public class HistoryDataBean {

    /** 集装箱id */
    @Getter @Setter
    private String deviceId;

    /** 实时参数id */
    @Getter @Setter
    private String mpId;

    /** 实时参数名称 */
    @Getter @Setter
    private String name;

    /** 实时参数值 */
    @Getter @Setter
    private String val;

    /** 单位 */
    @Getter @Setter
    private String unit;

    /** 最后一次连接时间 */
    @Getter @Setter
    private String curTime;

    /** 数据产生时间 */
    @Getter @Setter
    private String createTime;

    /** 开始时间 */
    @Getter @Setter
    private String updateTime;

    /** 判断是否为历史详情 */
    @Getter @Setter
    private Boolean isMulti;

    /** 电池包索引 */
    @Getter @Setter
    private String deviceIndex;

    /** 单体电池索引 */
    @Getter @Setter
    private String pointIndex;

    /**
     * Nothing initializes this list, so it stays null until set; each Child carries its own pack
     * index, cell index, value and time.
     */
    @Getter @Setter
    private List<Child> values;

    @ToString
    @Setter @Getter
    public static class Child {

        private String deviceIndex;

        private String pointIndex;

        private String val;

        private String curTime;

    }

}
