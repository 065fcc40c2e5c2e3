/*
 * Extends BaseDeviceReq with a point name and a list of groups. Neither field is validated, so
 * both may be null and the list may be empty.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import java.util.List;

public class RealtimeParamBatchReq extends BaseDeviceReq {

    private String mpName;

    private List<String> groups;

    public String getMpName() {
        return mpName;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setMpName(String mpName) {
        this.mpName = mpName;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
