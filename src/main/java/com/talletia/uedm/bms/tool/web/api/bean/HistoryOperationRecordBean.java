package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 操作记录
 */
@ToString
public class HistoryOperationRecordBean {

    /** 设备id */
    @Getter @Setter
    private String deviceId;

    /** 操作id */
    @Getter @Setter
    private String opCodeId;

    /** 操作简介 */
    @Getter @Setter
    private String opInfo;

    /** 操作时间 */
    @Getter @Setter
    private String opTime;

    /** 数据产生时间 */
    @Getter @Setter
    private String createTime;

    /** 数据更新时间 */
    @Getter @Setter
    private String updateTime;

}
