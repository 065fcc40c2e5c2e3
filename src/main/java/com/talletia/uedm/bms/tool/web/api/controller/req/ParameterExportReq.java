/*
 * Request to export parameters for one device. deviceId must be non-blank and type non-null, while
 * mpIds has no constraint.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * @Description: 参数导出请求
 */
public class ParameterExportReq {

    @NotBlank
    private String deviceId;

    @NotNull
    private Integer type;

    /**
     * This list is not validated, so it may arrive null or empty and callers must handle both.
     */
    private List<String> mpIds;

    public String getDeviceId() {
        return deviceId;
    }

    @NotNull
    public Integer getType() {
        return type;
    }

    public List<String> getMpIds() {
        return mpIds;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(@NotNull Integer type) {
        this.type = type;
    }

    public void setMpIds(List<String> mpIds) {
        this.mpIds = mpIds;
    }
}
