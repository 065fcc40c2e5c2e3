package com.talletia.uedm.bms.tool.protocol.p1104;

/**
 * 1104规范常量
 *
 */
public class P1104Constant {
    /**
     * 地址码版本
     */
    public static final byte VER = (byte) 0x21;
    /**
     * 默认为将指令写出到所有组
     */
    public static final byte DEFAULT_COMMAND_GROUP = (byte) 0xFF;
    /**
     * 组1
     */
    public static final byte COMMAND_GROUP_ONE = (byte) 0x01;
}
