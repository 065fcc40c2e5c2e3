/*
 * BmsException for data that cannot be decoded; it carries a message only.
 */
package com.talletia.uedm.bms.tool.protocol.exception;

/**
 * 解码异常
 *
 */
public class DecodeException extends BmsException {

    public DecodeException(String message) {
        super(message);
    }
}
