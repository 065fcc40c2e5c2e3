/*
 * Carries one parameter to set, as a measure point id and its value.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ParamSetBean {

    @NotBlank(message = "mpId is required")
    private String mpId;

    @NotNull(message = "value is required")
    private String value;

}
