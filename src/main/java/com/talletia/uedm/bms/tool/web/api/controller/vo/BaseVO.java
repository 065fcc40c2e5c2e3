/*
 * Holds paging and sorting input: condition text, sort element, order flag, page number and page
 * size, each described for Swagger through @ApiModelProperty. All are optional boxed values, so
 * null means the client sent none.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

public class BaseVO {

    @ApiModelProperty("模糊匹配字段")
    private String condition;

    @ApiModelProperty("排序字段")
    private String sortEle;

    /**
     * No range check is made, so integers other than 0 and 1 pass through unchanged.
     */
    @ApiModelProperty("0倒叙 1正序")
    private Integer orderEle;

    /**
     * Neither pageNum nor pageSize has a minimum, so zero or negative values reach the consumer as
     * sent.
     */
    @ApiModelProperty("当前页")
    private Integer pageNum;

    @ApiModelProperty("每页大小")
    private Integer pageSize;

    public String getCondition() {
        return condition;
    }

    public String getSortEle() {
        return sortEle;
    }

    public Integer getOrderEle() {
        return orderEle;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setSortEle(String sortEle) {
        this.sortEle = sortEle;
    }

    public void setOrderEle(Integer orderEle) {
        this.orderEle = orderEle;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "BaseVO(" +
                "condition=" + getCondition() +
                ", sortEle=" + getSortEle() +
                ", orderEle=" + getOrderEle() +
                ", pageNum=" + getPageNum() +
                ", pageSize=" + getPageSize() +
                ')';
    }
}
