/*
 * Base paged-search request with a required deviceId and optional condition, sort field, sort
 * order, page number and page size. The optional values are boxed and unvalidated, so any of them
 * may be null. Subclasses such as GroupSearchPageReq inherit the deviceId check and add their own
 * fields.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import javax.validation.constraints.NotBlank;

/**
 * @Description: 查询分页请求基础类
 */
public class SearchPageReq {

    @NotBlank
    private String deviceId;

    /**
     * 模糊查询字符
     */
    private String condition;

    /**
     * This is free text with no constraint, so null or empty values are not rejected here.
     */
    private String sortField;

    /**
     * 排序方式，0倒序 1正序
     */
    private Integer sortOrder;

    /**
     * 当前页
     */
    private Integer pageNum;

    /**
     * 每页条数
     */
    private Integer pageSize;


    public String getDeviceId() {
        return deviceId;
    }

    public String getCondition() {
        return condition;
    }

    public String getSortField() {
        return sortField;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }



}
