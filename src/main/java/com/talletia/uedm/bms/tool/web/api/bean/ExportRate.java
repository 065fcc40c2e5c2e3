/*
 * Holds export progress: a start time as text, a total and a count so far. Both counts are
 * nullable Integers, and nothing here keeps rateCount within total.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.ToString;

@ToString
public class ExportRate {

    private String startTime;
    private Integer total;
    private Integer rateCount;

    public String getStartTime() {
        return startTime;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getRateCount() {
        return rateCount;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setRateCount(Integer rateCount) {
        this.rateCount = rateCount;
    }
}
