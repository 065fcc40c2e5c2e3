/*
 * Kinds of physical link: an RS485 serial bus or a CAN bus.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum ConnectionType {

    RS485,

    CAN
}
