package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * @Description: 针对查询条件入参
 */
@Getter
@Setter
public class HistorySearchBean {

    /** 设备id */
    private String deviceId;

    /** 查询条件：noResult-无用例, success-成功, fail-失败 */
    private String condition;

    /** 语言选择 */
    private String language;

    /** 列名 */
    private String sortBy;

    /** 排序规则 desc-降序 asc-升序 */
    private String orderVal;

    /** 启始下标(从0开始) */
    private Integer startIndex;

    /** 当前页 */
    private Integer pageNum;

    /** 每页最大条数 */
    private Integer maxSize;

    /** 查询时间 */
    private String time;

}
