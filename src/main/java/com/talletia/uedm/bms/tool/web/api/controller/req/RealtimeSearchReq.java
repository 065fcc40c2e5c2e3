/*
 * Realtime parameter query on top of BaseDeviceReq, with a name plus a sort element and order.
 * None of these is validated, so each may be null.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

/**
 * @Description:实时参数查询请求
 */
public class RealtimeSearchReq extends BaseDeviceReq {

    private String name;

    private String sortEle;

    /**
     * This is a boxed Integer, so it stays null when the client omits it.
     */
    private Integer orderEle;

    public String getName() {
        return name;
    }

    public String getSortEle() {
        return sortEle;
    }

    public Integer getOrderEle() {
        return orderEle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortEle(String sortEle) {
        this.sortEle = sortEle;
    }

    public void setOrderEle(Integer orderEle) {
        this.orderEle = orderEle;
    }
}
