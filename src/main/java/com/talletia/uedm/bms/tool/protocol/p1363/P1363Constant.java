/*
 * Holds the protocol version bytes and command group bytes used in P1363 frames.
 */
package com.talletia.uedm.bms.tool.protocol.p1363;

/**
 * 1363常量类
 */
public class P1363Constant {
    /**
     * 协议版本
     */
    public final static byte VER = 0x22;
    public final static byte VER_TOWER = 0x20;
    /**
     * 命令组
     */
    public final static byte DEFAULT_COMMAND_GROUP = (byte)0xFF;
    public final static byte COMMAND_GROUP_ONE = (byte)0x01;


}
