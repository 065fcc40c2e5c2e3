/*
 * Subtype of RequestException, so handlers of RequestException or BmsException also catch it;
 * always built with a message.
 */
package com.talletia.uedm.bms.tool.protocol.exception;

/**
 * 请求超时异常
 *
 */
public class RequestTimeoutException extends RequestException {

    public RequestTimeoutException(String message) {
        super(message);
    }

    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
