/*
 * Decodes two kinds of upgrade frames from Netty buffers into packet objects. The link path scans
 * for an SOI byte and collects bytes up to EOI. It keeps only what follows the last SOI inside
 * that span, unescapes it, and then parses a fixed header, a length-prefixed info block and a
 * trailing CRC, which it recomputes and compares. The app path has no markers or escaping; it
 * checks a type byte and an exact total length before reading the same header, info and CRC shape.
 * Both paths return info buffers rewound to index 0, because the CRC check reads them to the end.
 */
package com.talletia.uedm.bms.tool.protocol.upgrade;

import com.talletia.uedm.bms.tool.protocol.UpgradeAppPacket;
import com.talletia.uedm.bms.tool.protocol.UpgradeLinkPacket;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;
import com.talletia.uedm.bms.tool.protocol.util.UpgradeCodeUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 升级解码器
 */
@Component
public class UpgradeDecoder {

    private static final Logger log = LoggerFactory.getLogger(UpgradeDecoder.class);
    /**
     * Seven one-byte header fields, a two-byte length and a two-byte CRC make 7 + 2 + 2 = 11 bytes
     * when info is empty.
     */
    private static final int MIN_LINK_FRAME_LENGTH = 11;
    /**
     * Type byte, dev, adr and func, a two-byte frm, rtn, three reserved bytes, a two-byte length
     * and a two-byte CRC make 1+3+2+1+3+2+2 = 14 bytes when info is empty.
     */
    private static final int MIN_APP_FRAME_LENGTH = 14;


    public UpgradeDecoder() {

    }

    /**
     * 解码
     */
    public UpgradeLinkPacket decodeLink(ByteBuf in) throws DecodeException {
        // hexDump reads without moving the reader index, so the whole input is logged and still
        // available for parsing.
        String hexData = ByteBufUtil.hexDump(in);
        log.debug("upgrade link packet, R -> {}", hexData);
        try {
            //找到帧头
            if (!findSOI(in)) {
                // Without an SOI every byte has been read, so the finally block discards the whole
                // buffer and null tells the caller that no frame is available.
                return null;
            }

            ByteBuf data = Unpooled.buffer();

            //找到帧尾，不完整的帧尾的不输入data
            boolean flag = isNotEndFlag(in, data);
            if (flag) {
                log.debug("upgrade link packet, not have EOI");
                // findSOI left the mark on the SOI byte, so this rewinds to it. discardReadBytes
                // then drops only the bytes before it, and the partial frame stays in the input
                // until more bytes arrive.
                in.resetReaderIndex();
                return null;
            }

            log.info("upgrade link packet, R -> all {}", hexData);

            //校验字位置
            byte[] array = ByteBufUtil.getBytes(data);
            int len = array.length;
            // If the SOI-to-EOI span holds further SOI bytes, decoding restarts after the last
            // one. For example, the bytes [A, SOI, B, C] give start 2, and only B and C are kept.
            int start = keepPacketComplete(array, len);

            //转义
            byte[] result =
                UpgradeCodeUtil.changeCode16ForInData(ArrayUtils.subarray(array, start, len));
            // The unescaped bytes replace the raw ones in the same buffer; clear resets both
            // indexes so that parsing starts at the first header byte.
            data.clear();
            data.writeBytes(result);
            log.info("receive packet data is {}", ByteBufUtil.hexDump(data));

            UpgradeLinkPacket packet = new UpgradeLinkPacket();
            //此时data里的数据都是从帧头到帧尾(除了帧头帧尾，包括校验码)的数据，且已经进行了转义
            int readable = data.readableBytes();
            if (readable < MIN_LINK_FRAME_LENGTH) {
                log.error("upgrade link packet, data info bytes not enough, required at least {}"
                    + " bytes",
                    MIN_LINK_FRAME_LENGTH);
                throw new DecodeException("upgrade link packet, package length error");
            }

            readLinkHeader(data, packet);

            int infoLen = packet.getLength();
            log.info("receive packet data infoLen is {}", infoLen);
            // Header, length and CRC take 11 bytes, so the rest must hold at least infoLen bytes.
            // For example, 15 readable bytes allow infoLen up to 4. With a surplus, the CRC is
            // read from the two bytes right after info and any later bytes are ignored.
            if (readable - 11 < infoLen) {
                log.error("upgrade link packet, data info bytes not enough");
                throw new DecodeException("upgrade link packet, data length error");
            }
            //映射数据
            ByteBuf orgInfo = Unpooled.buffer(infoLen);
            data.readBytes(orgInfo);
            packet.setInfo(orgInfo);
            short checkSum = data.readShort();
            log.info("R -> info {}", ByteBufUtil.hexDump(orgInfo));

            //校验码校验
            checkLinkSum(packet, checkSum);

            // checkLinkSum copies info into its CRC buffer, which advances info's reader index;
            // rewinding lets the caller read info from its start.
            orgInfo.readerIndex(0);

            return packet;
        } finally {
            // Runs on every exit, exceptions included, so the bytes already read, and any junk
            // before SOI, are dropped from the input.
            in.discardReadBytes();
        }
    }

    /**
     * 校验字位置
     */
    private int keepPacketComplete(byte[] array, int len) {
        // The result is one past the last SOI byte in the array, or 0 if it holds none. The
        // loop runs downward and stops at the first hit, so the highest index is kept.
        int start = 0;
        for (int i = len - 1; i >= 0; i--) {
            if (array[i] == UpgradeLinkPacket.SOI) {
                start = i + 1;
                break;
            }
        }

        return start;
    }

    /**
     * 读取头信息
     */
    private void readLinkHeader(ByteBuf data, UpgradeLinkPacket packet) {
        // Field order must match checkLinkSum and the encoder's setPackage: seven single bytes,
        // then a two-byte length. The caller has already ensured at least 11 readable bytes.
        packet.setSourceDevice(data.readByte());
        packet.setSourceAdr(data.readByte());
        packet.setDestinationDevice(data.readByte());
        packet.setDestinationAdr(data.readByte());
        packet.setCtrl(data.readByte());
        packet.setRtn(data.readByte());
        packet.setRes(data.readByte());
        packet.setLength(data.readShort());
    }

    /**
     * 设置数据，直到找到帧尾
     */
    private boolean isNotEndFlag(ByteBuf in, ByteBuf data) {
        // Returns true when the input runs out before EOI, which readByte signals by throwing
        // IndexOutOfBoundsException. Bytes read so far are copied into data. EOI itself is
        // consumed but never copied.
        boolean flag = true;// 没找到帧尾
        while (flag) {
            byte b;
            try {
                b = in.readByte();
            } catch (IndexOutOfBoundsException e) {
                return flag;
            }
            //找到帧尾
            if (b == UpgradeLinkPacket.EOI) {
                flag = false;
                break;
            }

            data.writeByte(b);
        }
        return flag;
    }

    /**
     * Expects the buffer to hold exactly one app frame starting at the type byte. Every failure,
     * including the DecodeExceptions thrown below and buffer underflows, is logged and rethrown as
     * a new DecodeException with a generic message.
     */
    public UpgradeAppPacket decodeApp(ByteBuf in) throws DecodeException {
        log.info("upgrade app packet, R -> all {}", ByteBufUtil.hexDump(in));
        try {
            UpgradeAppPacket packet = new UpgradeAppPacket();

            int readable = in.readableBytes();
            if (readable < MIN_APP_FRAME_LENGTH) {
                log.error("upgrade app packet, data info bytes not enough, required at least {} "
                        + "bytes",
                    MIN_APP_FRAME_LENGTH);
                throw new DecodeException("upgrade link packet, data length error");

            }

            byte type = in.readByte();
            if (type != UpgradeAppPacket.TYPE) {
                log.error("upgrade app packet, type is {}", type);
                throw new DecodeException("upgrade app packet, type error");

            }

            readAppHeader(in, packet);

            int infoLen = packet.getLength();

            // The total must match exactly. For example, 20 readable bytes require a declared
            // length of 6, and trailing bytes are rejected, unlike on the link path.
            if (readable - MIN_APP_FRAME_LENGTH != infoLen) {
                log.error("upgrade app packet, data info bytes not enough");
                throw new DecodeException("upgrade app packet, data length error");

            }
            //映射数据
            ByteBuf orgInfo = Unpooled.buffer(infoLen);
            in.readBytes(orgInfo);
            packet.setInfo(orgInfo);
            short checkSum = in.readShort();
            log.info("upgrade app packet, R -> info {}", ByteBufUtil.hexDump(orgInfo));

            //校验码校验
            checkAppSum(packet, checkSum);

            // Rewound for the same reason as in decodeLink: the CRC check read info to its end.
            orgInfo.readerIndex(0);

            return packet;
        } catch (Exception e) {
            log.error("get upgrade app packet failed", e);
            throw new DecodeException("upgrade app packet, get upgrade app packet failed");

        }
    }

    /**
     * Reads the ten bytes that follow the type byte; the three reserved bytes are skipped and not
     * stored on the packet.
     */
    private void readAppHeader(ByteBuf in, UpgradeAppPacket packet) {
        packet.setDev(in.readByte());
        packet.setAdr(in.readByte());
        packet.setFunc(in.readByte());
        packet.setFrm(in.readShort());
        packet.setRtn(in.readByte());
        // 保留字节，跳过
        in.readByte();
        in.readByte();
        in.readByte();
        packet.setLength(in.readShort());
    }

    /**
     * Marks the reader index before each byte. On success the mark points at the SOI byte and the
     * reader index sits just past it, and decodeLink relies on this mark to rewind. Returns false
     * after consuming every readable byte.
     */
    private boolean findSOI(ByteBuf in) {
        boolean result = false;
        int discard = 0;
        while (in.readableBytes() > 0) {
            in.markReaderIndex();
            if (in.readByte() == UpgradeLinkPacket.SOI) {
                result = true;
                break;
            }
            discard++;
        }

        if (discard > 0) {
            log.info("First byte not SOI, skipped {} bytes", discard);
        }

        return result;
    }

    /**
     * 校验CRC
     */
    private void checkLinkSum(UpgradeLinkPacket packet, short checkSum) throws DecodeException {
        // Rebuilds the unescaped byte sequence from the parsed fields in wire order, runs the
        // shared CRC over it, and throws on any mismatch.
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte((byte) packet.getSourceDevice());
        buf.writeByte((byte) packet.getSourceAdr());
        buf.writeByte((byte) packet.getDestinationDevice());
        buf.writeByte((byte) packet.getDestinationAdr());
        buf.writeByte((byte) packet.getCtrl());
        buf.writeByte((byte) packet.getRtn());
        buf.writeByte((byte) packet.getRes());
        buf.writeShort(packet.getLength());
        buf.writeBytes(packet.getInfo());
        short calCheckSum = UpgradeCodeUtil.createCRC(ByteBufUtil.getBytes(buf));

        if (calCheckSum != checkSum) {
            throw new DecodeException("check crc error");
        }
    }

    /**
     * 校验CRC
     */
    private void checkAppSum(UpgradeAppPacket packet, short checkSum) throws DecodeException {
        // Does the same check for app frames, starting with the fixed type byte; the reserved
        // bytes come from the packet's rsv getters.
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(UpgradeAppPacket.TYPE);
        buf.writeByte((byte) packet.getDev());
        buf.writeByte((byte) packet.getAdr());
        buf.writeByte((byte) packet.getFunc());
        buf.writeShort(packet.getFrm());
        buf.writeByte((byte) packet.getRtn());
        buf.writeByte((byte) packet.getRsv1());
        buf.writeByte((byte) packet.getRsv2());
        buf.writeByte((byte) packet.getRsv3());
        buf.writeShort(packet.getLength());
        buf.writeBytes(packet.getInfo());
        short calCheckSum = UpgradeCodeUtil.createCRC(ByteBufUtil.getBytes(buf));

        if (calCheckSum != checkSum) {
            throw new DecodeException("check crc error");
        }
    }

}
