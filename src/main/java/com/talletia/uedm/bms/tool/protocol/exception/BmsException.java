/*
 * Checked base type for BMS communication errors, so catching it also catches DecodeException,
 * RequestException and RequestTimeoutException.
 */
package com.talletia.uedm.bms.tool.protocol.exception;

/**
 * BMS通信异常
 *
 */
public class BmsException extends Exception {

    public BmsException() {
    }

    public BmsException(String message) {
        super(message);
    }

    public BmsException(String message, Throwable cause) {
        super(message, cause);
    }

    public BmsException(Throwable cause) {
        super(cause);
    }
}
