/*
 * Decodes one ASCII-hex P1104 frame from a stream buffer. It first skips input up to the start
 * character, then reads each header byte from two hex characters and checks that the whole frame
 * has arrived. After that it hex-decodes the info field, verifies the end character and checksum,
 * and returns a Packet whose info reader index is at zero. An incomplete frame returns null and
 * rewinds to the start character, so a later call can retry once more bytes arrive. Every call
 * ends by discarding consumed input.
 */
package com.talletia.uedm.bms.tool.protocol.p1104;

import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.codec.Decoder;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.protocol.util.ConvertUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decoder for 1104 protocol
 *
 */
public class P1104Decoder implements Decoder {

    private static final Logger log = LoggerFactory.getLogger(P1104Decoder.class);

    /**
     * The frame length is counted in characters after the start character has been consumed,
     * because each binary byte arrives as two ASCII hex characters.
     */
    private static final int MIN_FRAME_LENGTH = 17;

    /**
     * 解码
     *
     * @return 如果解析到一个完整包则返回Packet，否则返回null
     */
    @Override
    public Packet decode(ByteBuf in) throws DecodeException {
        //debug level
        String hexData = ByteBufUtil.hexDump(in);
        // The dump is taken before the start character search, so it includes any leading junk. It
        // is logged again at info level once a whole frame has been read.
        log.debug("R -> {}", hexData);

        Packet packet;
        try {
            //1.校验开始字符
            if (!findSOI(in)) {
                return null;
            }
            packet = new Packet();

            int readable = in.readableBytes();
            // 2.校验剩余字节情况
            // 除去INFO外应该至少有2(VER)+2(ADR)+2(CID1)+2(CID2)+
            // 4(LEN)+4(LCHKSUM)+1(EOI)=17个字符，如果有INFO至少为18个字符
            if (readable >= MIN_FRAME_LENGTH) {
                // step4: read frame ver
                packet.setVer(readByte(in));

                // step5: read device address
                packet.setAdr(readByte(in));

                // step6: read CID1
                packet.setCid1(readByte(in));

                // step7: read CID2
                packet.setCid2(readByte(in));

                // step8: read LENGTH
                packet.setLength(readShort(in));
                // 12是除去INFO后之前的字节数(14-2)（不含）
                // 5是LCHKSUM+EOI
                int infoLen = packet.getInfoLen();
                // readable counts from VER, and 12 header characters have been consumed so far.
                // The rest must hold infoLen*2 info characters plus 4 checksum and 1 EOI
                // character. For example, infoLen 3 needs readable of at least 12+6+5=23.
                if (readable - 12 < infoLen * 2 + 5) {
                    log.debug("Remains info bytes not enough");
                    // Rewinds to the mark that findSOI set on the start character, so the finally
                    // block discards only the junk before it.
                    in.resetReaderIndex();
                    return null;
                }
                // read info
                ByteBuf orgInfo = Unpooled.buffer(infoLen * 2);
                // The target buffer's writable space is exactly infoLen*2, and readBytes(ByteBuf)
                // fills that space, so exactly the info characters are consumed.
                in.readBytes(orgInfo);
                short checkSum = readShort(in);
                byte eoi = in.readByte();
                // On this throw and on a checksum throw, the reader index is already past the
                // frame, so the finally block drops the bad frame.
                if (eoi != Packet.EOI) {
                    throw new DecodeException("EOI is error");
                }
                log.info("R -> all {}", hexData);
                // 记录info字节数据
                ByteBuf info = Unpooled.buffer(infoLen);
                // Converts the info characters into raw bytes, giving half as many. For example, 6
                // characters become 3 bytes.
                byte[] infoBytes = ByteUtils.decodeHex(orgInfo.toString(StandardCharsets.US_ASCII));
                info.writeBytes(infoBytes);
                //set info
                packet.setInfo(info);
                log.info("R -> info {}", ByteBufUtil.hexDump(info));
                //check sum
                checkSum(packet, checkSum);
                // reset reader index
                info.readerIndex(0);
            } else {
                // 剩余字节不够
                log.debug("Remains bytes not enough, required at least {} bytes", MIN_FRAME_LENGTH);
                in.resetReaderIndex();
                return null;
            }
        } finally {
            // Runs on every exit. After a rewind it drops only the bytes before the start
            // character, and after a full or rejected frame it drops the whole frame.
            in.discardReadBytes();
        }
        return packet;
    }

    /**
     * StartCharacter校验
     */
    private boolean findSOI(ByteBuf in) {
        // Sets the mark before each byte is read, so on success the mark sits on the start
        // character itself, which the rewinds in decode depend on.
        boolean result = false;
        // count bytes skipped before SOI
        int discard = 0;
        while (in.readableBytes() > 0) {
            in.markReaderIndex();
            if (in.readByte() == Packet.SOI) {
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
     * Consumes two ASCII characters and converts them as one hex pair into one byte, for example
     * "2","1" become 0x21.
     */
    private byte readByte(ByteBuf in) {
        byte[] cache = new byte[2];
        in.readBytes(cache);
        String s = new String(cache, StandardCharsets.US_ASCII);
        return ByteUtils.hexStringToOneByte(s);
    }

    /**
     * Consumes four ASCII characters and hex-decodes them into two bytes, then joins those bytes
     * high byte first into a short.
     */
    private short readShort(ByteBuf in) {
        byte[] cache = new byte[4];
        in.readBytes(cache);
        String s = new String(cache, StandardCharsets.US_ASCII);
        return ByteUtils.bytesToShortBig(ByteUtils.decodeHex(s));
    }

    /**
     * 校验校验和
     *
     * @throws DecodeException
     */
    private void checkSum(Packet packet, short checkSum) throws DecodeException {
        // Rebuilds the binary form of the header fields and the info, then lets ConvertUtil
        // compute its checksum over them.
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(packet.getVer());
        buf.writeByte(packet.getAdr());
        buf.writeByte(packet.getCid1());
        buf.writeByte(packet.getCid2());
        buf.writeShort(packet.getLength());
        // This write consumes the info buffer's readable bytes, which is why decode sets its
        // reader index back to zero afterwards.
        buf.writeBytes(packet.getInfo());
        int calCheckSum = ConvertUtil.getCheckSum(buf);
        // The received value is widened as unsigned, so checksums above 0x7FFF compare correctly
        // with the computed int.
        if (ConvertUtil.unsignedShortToInt(checkSum) != calCheckSum) {
            throw new DecodeException("check crc error");
        }
    }

}
