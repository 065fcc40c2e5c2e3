/*
 * Query input for listing inspection standards: a name filter, a list of BMS versions, a start and
 * end time, paging, and ordering. Every field is optional, with no defaults or checks. Unset
 * values stay null for whatever builds the query.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;

/**
 * 巡检标准 list
 */
public class StandardListBean {
    private String standName;
    /**
     * The setter stores the list reference as given. A null list and an empty list are not told
     * apart here.
     */
    private List<String> bmsVersion;
    /**
     * Start and end times stay as raw strings, and nothing here checks their format or that start
     * comes before end.
     */
    private String startTime;
    private String endTime;
    /**
     * Page size and page number are boxed Integers, so a missing value stays null instead of
     * becoming 0. Any default or lower bound is left to the caller.
     */
    private Integer pageSize;
    private Integer pageNo;
    /**
     * orderBy and sort pass through as raw strings, with no check against a known set of columns
     * or directions.
     */
    private String orderBy;
    private String sort;

    public String getStandName() {
        return this.standName;
    }

    public List<String> getBmsVersion() {
        return this.bmsVersion;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    public Integer getPageNo() {
        return this.pageNo;
    }

    public String getOrderBy() {
        return this.orderBy;
    }

    public String getSort() {
        return this.sort;
    }

    public void setStandName(String standName) {
        this.standName = standName;
    }

    public void setBmsVersion(List<String> bmsVersion) {
        this.bmsVersion = bmsVersion;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        // The version list prints through List.toString, for example [v1, v2], or as "null" when
        // unset.
        return "StandardListBean(standName=" + this.getStandName() + ", bmsVersion=" + this.getBmsVersion() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", pageSize=" + this.getPageSize() + ", pageNo=" + this.getPageNo() + ", orderBy=" + this.getOrderBy() + ", sort=" + this.getSort() + ")";
    }
}
