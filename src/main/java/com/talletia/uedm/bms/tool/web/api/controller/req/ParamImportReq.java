/*
 * Parameter-import upload with a non-empty deviceIds list and a non-null file, both checked when
 * the request is validated.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.springframework.web.multipart.MultipartFile;

/**
 * @Description: 导入参数
 */
public class ParamImportReq {

    @NotEmpty
    private List<String> deviceIds;

    /**
     * Jackson ignores the file both ways and fastjson skips it on output, so the upload never
     * appears in JSON and can only be set through setFile.
     */
    @NotNull
    @JsonIgnore
    @JSONField(serialize = false)
    private MultipartFile file;

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    @NotNull
    public MultipartFile getFile() {
        return file;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    @JsonIgnore
    public void setFile(@NotNull MultipartFile file) {
        this.file = file;
    }
}
