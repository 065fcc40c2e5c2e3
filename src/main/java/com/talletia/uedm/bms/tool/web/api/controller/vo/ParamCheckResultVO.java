package com.talletia.uedm.bms.tool.web.api.controller.vo;

import com.talletia.uedm.bms.tool.web.common.enums.ParamCheckResultEnum;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 参数导入校验结果, one row of the imported sheet.
 */
@Getter
@Setter
@ToString
public class ParamCheckResultVO {

    private String mpId;

    private String name;

    private String paramType;

    private String unit;

    private String range;

    private String value;

    /**
     * ParamCheckResultEnum code; a row passes until a check fails it.
     */
    private int status = ParamCheckResultEnum.PASS.getCode();

    private String description;

    public boolean isFail() {
        return status != ParamCheckResultEnum.PASS.getCode();
    }
}
