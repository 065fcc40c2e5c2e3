package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * Description : 历史数据表
 */
@Getter
@Setter
public class PointHistoryDataBean {

    /**
     * bms id
     */
    private String deviceId;

    /**
     * 点id
     */
    private String mpId;

    /**
     * 小机编号
     */
    private Integer deviceIndex;

    /**
     * 点索引
     */
    private Integer pointIndex;

    /**
     * 点值
     */
    private String val;

    /**
     * 数据保存时间
     */
    private String saveTime;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 更新时间
     */
    private String updateTime;


}
