/*
 * Parameter-error exception fixed to code 1001. The no-argument form keeps the default "Parameter
 * error" text, and the String form replaces only the text.
 */
package com.talletia.uedm.bms.tool.web.common.exception;

import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;

public class IllegalParameterException extends BusinessException {
    public IllegalParameterException() {
        super(StatusCode.ILLEGAL_PARAMS);
    }

    public IllegalParameterException(String message) {
        super(StatusCode.ILLEGAL_PARAMS.getCode(), message);
    }
}
