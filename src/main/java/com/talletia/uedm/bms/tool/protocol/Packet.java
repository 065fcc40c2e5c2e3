/*
 * Holds one decoded frame of the BMS protocol: version, address and the two command ids, a length
 * field, the information payload as a ByteBuf and the checksum, with SOI and EOI as the frame
 * markers. Instances are filled through setters and read through getters; getInfoLen is the one
 * derived value.
 */
package com.talletia.uedm.bms.tool.protocol;

import io.netty.buffer.ByteBuf;

/**
 * Packet of the BMS communication protocol
 *
 */
public class Packet {
    // start of information
    public static byte SOI = 0x7e;
    // end of information
    public static byte EOI = 0x0d;
    // communication protocol version
    private byte ver;
    // bms address
    private byte adr;
    // bms id
    private byte cid1;
    // control id
    private byte cid2;
    // length code + information length
    private short length;
    // bms information
    private ByteBuf info;
    // checksum
    private short checksum;

    // information length is half of length code
    public int getInfoLen() {
        // Only the low 12 bits hold the length code, so the top four are masked off before
        // halving; this also drops sign bits from the short. Example: length 0x1012 masks to 0x012
        // = 18, giving 9.
        return (this.length & 0x0FFF) / 2;
    }

    public byte getVer() {
        return ver;
    }

    public byte getAdr() {
        return adr;
    }

    public byte getCid1() {
        return cid1;
    }

    public byte getCid2() {
        return cid2;
    }

    public short getLength() {
        return length;
    }

    public ByteBuf getInfo() {
        return info;
    }

    public short getChecksum() {
        return checksum;
    }

    public void setVer(byte ver) {
        this.ver = ver;
    }

    public void setAdr(byte adr) {
        this.adr = adr;
    }

    public void setCid1(byte cid1) {
        this.cid1 = cid1;
    }

    public void setCid2(byte cid2) {
        this.cid2 = cid2;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public void setInfo(ByteBuf info) {
        this.info = info;
    }

    public void setChecksum(short checksum) {
        this.checksum = checksum;
    }

    @Override
    public String toString() {
        return "Packet(" +
                "ver=" + getVer() +
                ", adr=" + getAdr() +
                ", cid1=" + getCid1() +
                ", cid2=" + getCid2() +
                ", length=" + getLength() +
                ", info=" + getInfo() +
                ", checksum=" + getChecksum() +
                ")";
    }
}
