/*
 * Holds one decoded upgrade link frame: source and destination device and address bytes, control
 * and return codes, length, payload and checksum, with SOI and EOI as static marker bytes.
 */
package com.talletia.uedm.bms.tool.protocol;

import io.netty.buffer.ByteBuf;
import lombok.Data;

@Data
public class UpgradeLinkPacket {
    public static byte SOI = 0x7e;
    public static byte EOI = 0x0d;

    private byte sourceDevice;
    private byte sourceAdr;
    private byte destinationDevice;
    private byte destinationAdr;
    private byte ctrl;
    private byte rtn;
    private byte res = 0;
    private short length;
    private ByteBuf info;
    private short checksum;

}
