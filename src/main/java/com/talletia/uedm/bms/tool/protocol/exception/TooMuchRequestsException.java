package com.talletia.uedm.bms.tool.protocol.exception;

/**
 * 排队过多异常
 *
 */
public class TooMuchRequestsException extends RequestException {
}
