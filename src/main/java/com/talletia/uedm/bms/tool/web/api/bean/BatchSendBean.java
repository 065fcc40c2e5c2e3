/*
 * Request body for sending one parameter list to many devices. When the bean is validated,
 * @NotEmpty rejects a null or empty list with the given message.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.ToString;

@ToString
public class BatchSendBean {

    @NotEmpty(message = "deviceIds can't empty")
    private List<String> deviceIds;
    @NotEmpty(message = "paramList can't empty")
    private List<ParamSetBean> paramList;

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public List<ParamSetBean> getParamList() {
        return paramList;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setParamList(List<ParamSetBean> paramList) {
        this.paramList = paramList;
    }
}
