/*
 * BmsException for failed requests; it can be built bare, with a message, or with a message and
 * cause.
 */
package com.talletia.uedm.bms.tool.protocol.exception;

/**
 * 请求异常
 *
 */
public class RequestException extends BmsException {

    public RequestException() {
    }

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
