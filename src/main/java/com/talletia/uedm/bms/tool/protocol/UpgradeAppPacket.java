/*
 * Holds the fields of one upgrade application frame; Lombok @Data generates accessors, TYPE is the
 * static frame type byte, and info holds the payload.
 */
package com.talletia.uedm.bms.tool.protocol;

import io.netty.buffer.ByteBuf;
import lombok.Data;

@Data
public class UpgradeAppPacket {
    public static byte TYPE = (byte) 0xE1;

    private byte dev;
    private byte adr;
    private byte func;
    private short frm;
    private byte rtn;
    
    private byte rsv1 = 0x0000;
    private byte rsv2 = 0x0000;
    private byte rsv3 = 0x0000;
    private short length;
    private ByteBuf info;
    private short checksum;
}
