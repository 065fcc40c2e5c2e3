/*
 * Checked exception that carries only a message, for serial port failures.
 */
package com.talletia.uedm.bms.tool.protocol.exception;

/**
 * serial port exception
 *
 */
public class SerialPortException extends Exception {
    public SerialPortException(String message) {
        super(message);
    }
}
