/*
 * Request to search a device's parameters by group, narrowed by an optional fuzzy condition and an
 * optional list of groups.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 按分组查询参数请求
 */
@Getter
@Setter
@ToString
public class BatchGroupSearchReq {

    /**
     * Bean validation rejects a null, empty or whitespace-only id.
     */
    @NotBlank
    private String deviceId;

    /**
     * 模糊查询字符
     */
    private String condition;

    /**
     * 参数分组, all groups when empty
     */
    private List<String> groups;
}
