/*
 * Unchecked exception that carries a numeric code and a plain message, built either from raw
 * values or from any IStatusCode. The exception message gets a "(Code=n) " prefix, so new
 * BusinessException(StatusCode.DATA_NOT_FOUND) reads "(Code=1002) data not found". getMsg returns
 * the text without that prefix.
 */
package com.talletia.uedm.bms.tool.web.common.exception;

import com.talletia.uedm.bms.tool.web.common.enums.IStatusCode;

/**
 * 业务异常类
 */
public class BusinessException extends RuntimeException {

    /**
     * Nothing checks for null, so the raw constructors can store a null code, which then appears
     * as "(Code=null)".
     */
    private final Integer code;
    private final String msg;

    public BusinessException(Integer code, String message) {
        super("(Code=" + code + ") " + message);
        this.code = code;
        this.msg = message;
    }

    public BusinessException(Integer code, String message, Throwable cause) {
        super("(Code=" + code + ") " + message, cause);
        this.code = code;
        this.msg = message;
    }

    /**
     * The status is read three times, and a null statusCode fails with NullPointerException before
     * any field is set.
     */
    public BusinessException(IStatusCode statusCode) {
        super("(Code=" + statusCode.getCode() + ") " + statusCode.getMessage());
        this.code = statusCode.getCode();
        this.msg = statusCode.getMessage();
    }

    public BusinessException(IStatusCode statusCode, Throwable cause) {
        super("(Code=" + statusCode.getCode() + ") " + statusCode.getMessage(), cause);
        this.code = statusCode.getCode();
        this.msg = statusCode.getMessage();
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

}
