package com.talletia.uedm.bms.tool.web.api.controller.vo;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 名称唯一性校验请求; id is the task being edited, empty for a new one.
 */
@Getter
@Setter
@ToString
public class CheckNameVo {

    private String id;

    @NotBlank
    private String name;
}
