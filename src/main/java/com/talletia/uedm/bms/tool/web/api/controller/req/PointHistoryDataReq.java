/*
 * Adds an unvalidated point id, possibly null, to the time range inherited from TimeRangeReq.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

/**
 * @Description: 测点历史数据请求
 */
public class PointHistoryDataReq extends TimeRangeReq {

    private String mpId;

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }
}
