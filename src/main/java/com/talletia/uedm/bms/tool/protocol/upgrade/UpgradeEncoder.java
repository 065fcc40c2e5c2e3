/*
 * Builds outgoing upgrade frames, mirroring the decoder's two paths. Each encode method first
 * fills a packet from the request with fixed source values. It then writes header fields, a length
 * taken from the info buffer's readable bytes, the info bytes, and a CRC over everything before
 * it. Link frames are then escaped as a whole, CRC included, and wrapped in SOI and EOI. App
 * frames are sent without escaping or markers.
 */
package com.talletia.uedm.bms.tool.protocol.upgrade;

import com.talletia.uedm.bms.tool.protocol.UpgradeAppPacket;
import com.talletia.uedm.bms.tool.protocol.UpgradeLinkPacket;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.UpgradeAppRequest;
import com.talletia.uedm.bms.tool.protocol.common.UpgradeLinkRequest;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.protocol.util.UpgradeCodeUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 升级编码器
 */
@Component
public class UpgradeEncoder {

    private static final Logger log = LoggerFactory.getLogger(UpgradeEncoder.class);


    public UpgradeEncoder() {

    }

    public ByteBuf encodeApp(UpgradeAppRequest upgradeAppRequest) {
        //报文处理
        UpgradeAppPacket packet = encodeAppPacket(upgradeAppRequest);
        //开辟buf,写入数据
        return encodeBufApp(packet);
    }

    /**
     * 报文处理
     */
    public UpgradeAppPacket encodeAppPacket(UpgradeAppRequest upgradeAppRequest) {
        UpgradeAppPacket packet = new UpgradeAppPacket();
        // Device and address are fixed values, and rtn is zero on every request. Reserved bytes
        // and length are not set here, because encodeBufApp computes the length from info.
        packet.setDev((byte) 0x7D);
        packet.setAdr((byte) 0x01);
        packet.setFunc(upgradeAppRequest.getFunc());
        packet.setRtn((byte) 0x00);
        packet.setFrm(upgradeAppRequest.getFrm());
        packet.setInfo(upgradeAppRequest.getData());
        return packet;
    }

    /**
     * The layout matches what decodeApp reads: type, dev, adr, func, two-byte frm, rtn, three
     * reserved bytes, two-byte length, info, then CRC.
     */
    public ByteBuf encodeBufApp(UpgradeAppPacket packet) {
        ByteBuf byteBuf = Unpooled.buffer();
        byte[] cache = new byte[1];
        cache[0] = UpgradeAppPacket.TYPE;
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getDev();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getAdr();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getFunc();
        byteBuf.writeBytes(cache);
        short frm = packet.getFrm();
        byteBuf.writeBytes(ByteUtils.shortToBytesBig(frm));
        cache[0] = (byte) packet.getRtn();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getRsv1();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getRsv2();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getRsv3();
        byteBuf.writeBytes(cache);

        // Length is the info buffer's readable byte count. getBytes copies without moving the
        // reader index, so the caller's info buffer stays readable.
        short length = (short) packet.getInfo().readableBytes();
        byteBuf.writeShort(length);
        ByteBuf info = packet.getInfo();
        byte[] infoBytes = ByteBufUtil.getBytes(info);
        byteBuf.writeBytes(infoBytes);

        // The CRC covers every byte written so far, from the type byte through info, and is
        // appended last.
        short checksum = UpgradeCodeUtil.createCRC(ByteBufUtil.getBytes(byteBuf));
        byteBuf.writeShort(checksum);
        return byteBuf;
    }

    public ByteBuf encodeLink(UpgradeLinkRequest upgradeLinkRequest) {
        //报文处理
        UpgradeLinkPacket packet = encodeLinkPacket(upgradeLinkRequest);
        //开辟buf,写入数据
        return encodeBufLink(packet);
    }

    /**
     * 报文处理
     */
    public UpgradeLinkPacket encodeLinkPacket(UpgradeLinkRequest upgradeLinkRequest) {

        DeviceInf deviceInf = upgradeLinkRequest.getDeviceInf();
        // The destination address comes from the device info and is narrowed to one byte below.
        int adr = deviceInf.getAddress();

        UpgradeLinkPacket packet = new UpgradeLinkPacket();
        packet.setSourceDevice((byte) 0x7D);
        packet.setSourceAdr((byte) 0x01);
        packet.setDestinationDevice(upgradeLinkRequest.getDestinationDevice());
        packet.setDestinationAdr((byte) adr);
        // The control byte is fixed at 0x80 for outgoing link requests; res is not set here.
        packet.setCtrl((byte) 0x80);
        packet.setRtn((byte) 0x00);
        packet.setInfo(upgradeLinkRequest.getData());
        return packet;
    }

    public ByteBuf encodeBufLink(UpgradeLinkPacket packet) {
        ByteBuf byteBuf = Unpooled.buffer();
        // Only the body between the markers is escaped, so SOI and EOI stay literal for the
        // receiver's scan.
        byteBuf.writeByte(UpgradeLinkPacket.SOI);

        byte[] result = setPackage(packet);

        byteBuf.writeBytes(result);
        byteBuf.writeByte(UpgradeLinkPacket.EOI);

        return byteBuf;
    }

    private byte[] setPackage(UpgradeLinkPacket packet) {
        ByteBuf byteBuf = Unpooled.buffer();
        byte[] cache = new byte[1];
        cache[0] = (byte) packet.getSourceDevice();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getSourceAdr();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getDestinationDevice();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getDestinationAdr();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getCtrl();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getRtn();
        byteBuf.writeBytes(cache);
        cache[0] = (byte) packet.getRes();

        byteBuf.writeBytes(cache);

        short length = (short) packet.getInfo().readableBytes();
        byteBuf.writeShort(length);

        ByteBuf info = packet.getInfo();
        byte[] infoBytes = ByteBufUtil.getBytes(info);
        byteBuf.writeBytes(infoBytes);

        // The CRC covers the unescaped header, length and info, the same sequence that
        // checkLinkSum rebuilds on the receiving side.
        short checksum = UpgradeCodeUtil.createCRC(ByteBufUtil.getBytes(byteBuf));

        // The CRC is appended before escaping, so its bytes are escaped too; the decoder unescapes
        // before it reads them.
        byteBuf.writeShort(checksum);

        // 转义
        byte[] result = UpgradeCodeUtil.changeCode16ForOutData(ByteBufUtil.getBytes(byteBuf));

        return result;
    }


}
