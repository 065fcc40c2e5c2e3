/*
 * Pairs a Boolean outcome with a string value for an API response, and its Swagger annotations
 * describe both fields. An unset result stays null, and toString prints it as "null".
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import io.swagger.annotations.ApiModelProperty;

public class ResultValueBean {
    /**
     * ApiModelProperty only documents the field in the generated API description. It does not
     * change serialization or validation.
     */
    @ApiModelProperty("结果：正常/异常")
    private Boolean result;
    @ApiModelProperty("值")
    private String value;

    public Boolean getResult() {
        return this.result;
    }

    public String getValue() {
        return this.value;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ResultValueBean(result=" + this.getResult() + ", value=" + this.getValue() + ")";
    }
}
