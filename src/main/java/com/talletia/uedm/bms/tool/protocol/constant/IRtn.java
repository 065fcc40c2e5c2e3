/*
 * Contract for return codes: the raw byte, a readable message, and whether the code means normal.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public interface IRtn {
    byte getCode();
    String getMsg();
    boolean isNormal();
}
