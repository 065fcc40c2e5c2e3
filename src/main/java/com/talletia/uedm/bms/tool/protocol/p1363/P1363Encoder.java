/*
 * Turns a business Request into an outgoing frame in two stages: encodePacket builds a Packet
 * whose header comes from newPacket and whose info buffer is filled according to the command's
 * write type, then encode(Packet) serialises that Packet. Value writes look up the measure point
 * by id through a lazily obtained CacheService and use its key set, data type, byte length and
 * precision to lay out the bytes. The frame carries a raw SOI byte, then the header, length and
 * info in hex ASCII form, then a checksum, then EOI.
 */
package com.talletia.uedm.bms.tool.protocol.p1363;

import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.codec.Encoder;
import com.talletia.uedm.bms.tool.protocol.common.HistoryRequest;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.BmsType;
import com.talletia.uedm.bms.tool.protocol.constant.DataType;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.protocol.util.CodecUtil;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;
import com.talletia.uedm.bms.tool.web.util.SpringUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.apache.commons.lang3.StringUtils;

/**
 * 编码-通用类
 */
public class P1363Encoder implements Encoder {
    /**
     * Filled on first use by getMeasurePoint from the Spring context, then reused for later
     * lookups.
     */
    private CacheService cacheService;

    @Override
    public ByteBuf encode(Request request) {
        Packet packet = encodePacket(request);
        return encode(packet);
    }

    /**
     * 将业务请求编码抽象为Packet
     */
    public Packet encodePacket(Request request) {
        Command command = request.getCommand();
        Packet p = newPacket(request);
        // Each write type fills info differently; NONE leaves it empty.
        switch (command.getWriteType()) {
            case NONE: // 空操作
                break;
            case COMMON:
                p.getInfo().writeByte(-1); // INFO固定为FF
                break;
            case SET_VAL:
                // 写入按地址设置非定值参数标识
                p.getInfo().writeByte(0x01);
                writeOnSetVal(p.getInfo(), request.getData());
                break;
            case CONTROL:
                writeOnSetControl(p.getInfo(), request.getData());
                break;
            case SET_TIME:
                writeOnSetTime(p.getInfo(), request.getData());
                break;
            case HISTORY:
                // Only HISTORY commands are cast, so a request with this write type must be a
                // HistoryRequest or the cast throws ClassCastException.
                HistoryRequest hisReq = (HistoryRequest) request;
                writeOnHistory(p.getInfo(), hisReq);
                break;
            default:
                throw new IllegalArgumentException("Unsupported command " + command);
        }
        return p;
    }


    public static Packet newPacket(Request request) {
        DeviceInf deviceInf = request.getDeviceInf();
        Command command = request.getCommand();
        Packet packet = new Packet();
        // The version byte is 0x20 only for a tower BMS asking for GET_HISTORY_DATA; every other
        // request gets 0x22.
        if (isTower(request)) {
            packet.setVer((byte) 0x20);
        } else {
            packet.setVer((byte) 0x22);
        }
        // The address is narrowed to its low 8 bits, so 300 becomes 44.
        packet.setAdr((byte) deviceInf.getAddress().intValue());
        packet.setCid1(command.getCid1());
        packet.setCid2(command.getCid2());
        // 16 is only the starting capacity; the unpooled buffer grows as the write helpers append
        // to it.
        packet.setInfo(Unpooled.buffer(16));
        return packet;
    }

    /**
     * Used here for the version byte and in writeOnHistory to drop the FF prefix, so both
     * decisions follow the same rule.
     */
    static boolean isTower(Request request) {
        Command command = request.getCommand();
        BmsType bmsType = request.getDeviceInf().getBmsType();
        return bmsType == BmsType.TOWER && command == P1363Command.GET_HISTORY_DATA;
    }

    public ByteBuf encode(Packet packet) {
        ByteBuf byteBuf = Unpooled.buffer();
        // SOI goes out as a raw byte; the fields after it are written through the hex ASCII
        // conversion.
        byteBuf.writeByte(Packet.SOI);

        // One reusable single-byte array carries each header field through the same hex
        // conversion.
        byte[] cache = new byte[1];
        cache[0] = packet.getVer();

        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));
        cache[0] = packet.getAdr();

        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));
        cache[0] = packet.getCid1();

        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));
        cache[0] = packet.getCid2();

        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));

        // The length counts info as ASCII characters, two per raw byte, so 5 info bytes give len
        // 10.
        short length = getLength(packet.getInfo().readableBytes() * 2);

        byteBuf.writeBytes(ByteUtils.toHexAscBytes(ByteUtils.shortToBytesBig(length)));

        ByteBuf info = packet.getInfo();
        // ByteBufUtil.getBytes copies the readable bytes without advancing the reader index, so
        // info itself is left unchanged.
        byte[] infoBytes = ByteBufUtil.getBytes(info);

        byteBuf.writeBytes(ByteUtils.toHexAscBytes(infoBytes));

        // 计算校验值
        short checksum = CodecUtil.getCheckSum(byteBuf, byteBuf.readableBytes() - 1, 1);
        // The checksum is computed before EOI is appended; its 2 bytes then go out as hex ASCII
        // like the other fields.
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(ByteUtils.shortToBytesBig(checksum)));

        // 写入结束标识
        byteBuf.writeByte(Packet.EOI);
        return byteBuf;
    }

    /**
     * 根据 info 的 length 计算 LCHKSUM
     * <br/>LCHKSUM该校验码主要校验LENGTH长度是否正确
     *
     * @param len info长度
     * @return 将 lenCheckSum 放入 Short 的前4位
     */
    private short getLength(int len) {
        // The length sits in the low 12 bits and its check value in the top 4 bits; len 10 (0x00A)
        // with check value 0xF gives 0xF00A.
        int checkSum = CodecUtil.getLenCheckSum(len);
        return (short) (checkSum << 12 | len);
    }


    /**
     * 写入控制数据
     *
     * @param info 数据存储
     * @param mpDataBean 测点及其Hex编码的值
     */
    public void writeOnSetControl(ByteBuf info, MpDataBean mpDataBean) {
        // 写入控制标识
        info.writeByte(1);
        if (mpDataBean == null) {
            throw new IllegalArgumentException("data must be not null");
        }
        // 获取点表
        MeasurePoint point = getMeasurePoint(mpDataBean.getMpId());
        info.writeBytes(getKeySetBytes(point.getId(), point.getKeySet()));

        // A hex value is decoded as given; with no value two zero bytes are sent in its place.
        if (mpDataBean.getValue() != null) {
            info.writeBytes(ByteUtils.decodeHex(mpDataBean.getValue()));
        } else {
            info.writeByte(0);
            info.writeByte(0);
        }
    }

    /**
     * 根据 mpId 对非定值参数进行写入
     */
    public void writeOnSetVal(ByteBuf info, MpDataBean mpDataBean) {
        // With a single argument isAnyBlank rejects a null, empty or whitespace-only mpId before
        // any cache lookup.
        if (StringUtils.isAnyBlank(mpDataBean.getMpId())) {
            throw new IllegalArgumentException("mpId can not be empty");
        }
        // 获取点表
        MeasurePoint point = getMeasurePoint(mpDataBean.getMpId());
        DataType dataType = DataType.valOf(point.getDataType());
        if (dataType == null) {
            throw new IllegalArgumentException("Invalid data_type " + point.getDataType());
        }
        // Key set bytes follow the 0x01 marker written by encodePacket and come before the value.
        byte[] keyBytes = getKeySetBytes(point.getId(), point.getKeySet());
        info.writeBytes(keyBytes);

        writeValueToInfo(info, dataType, mpDataBean.getValue(), point);
    }

    /**
     * 转换 value 至 info
     */
    public void writeValueToInfo(ByteBuf info, DataType dataType, String value, MeasurePoint point) {
        Integer len = point.getLenVal();
        Integer precision = point.getPrecision();
        // The byte length is required for every type, even DATE, which writes four bytes whatever
        // len says.
        if (len == null) {
            throw new IllegalArgumentException(String.format("measure point [%s] bytes_num must be not null", point.getId()));
        }
        switch (dataType) {
            case NUMBER:
            case UNSIGNED_NUMBER:
                // With precision 2, "12.34" becomes 1234; with len 2 it is written big-endian as
                // 0x04 0xD2.
                Long longValue = convertByPrecision(value, precision);
                writeNumber(info, longValue, len);
                break;
            case STRING:
                // The ASCII bytes come first, then zero padding up to len; a value longer than len
                // is written whole with no padding.
                info.writeBytes(value.getBytes(StandardCharsets.US_ASCII));
                fillRemains(info, value, len);
                break;
            case DATE:
                // DATE expects ISO yyyy-MM-dd and writes a 2-byte year, a month byte and a day
                // byte; a malformed value throws DateTimeParseException.
                LocalDate date = LocalDate.parse(value);
                if (info != null && date != null) {
                    info.writeShort(date.getYear());
                    info.writeByte(date.getMonthValue());
                    info.writeByte(date.getDayOfMonth());
                }
                break;
            default:
                throw new IllegalArgumentException("Can not parse data type " + dataType.getCode());
        }
    }

    private void fillRemains(ByteBuf info, String value, Integer len) {
        // Padding counts characters, which match the written bytes because the value was encoded
        // as US-ASCII.
        for (int i = 0; i < len - value.length(); i++) {
            info.writeByte(0);
        }
    }

    /**
     * 将毫秒时间戳按系统时区转换后写入
     */
    public void writeOnSetTime(ByteBuf info, MpDataBean mpDataBean) {
        String timestampStr = mpDataBean.getValue();
        // The value is an epoch millisecond string, converted in the JVM's default zone, so the
        // time sent depends on the host's zone setting.
        long timestamp = Long.parseLong(timestampStr);
        LocalDateTime time =
                LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp),
                        ZoneId.systemDefault());
        writeTime(info, time);
    }


    /**
     * 写入历史请求的命令类型，非Tower历史数据请求时先写入FF
     */
    public void writeOnHistory(ByteBuf info, HistoryRequest hisReq) {
        // Non-tower history requests carry an FF prefix before the command type; tower history
        // requests send the command type alone.
        if (!isTower(hisReq)) {
            info.writeByte(-1);
        }
        info.writeByte(hisReq.getCommandType());
    }

    /**
     * 写入时间：年(2字节)、月、日、时、分、秒
     */
    public void writeTime(ByteBuf info, LocalDateTime time) {
        // Seven bytes in all: a 2-byte big-endian year, then one byte each for month, day, hour,
        // minute and second.
        info.writeShort(time.getYear());
        info.writeByte(time.getMonthValue());
        info.writeByte(time.getDayOfMonth());
        info.writeByte(time.getHour());
        info.writeByte(time.getMinute());
        info.writeByte(time.getSecond());
    }

    /**
     * Same seven-byte layout as writeTime, with every field zero.
     */
    public void writeZeroTime(ByteBuf info) {
        info.writeShort(0);
        info.writeByte(0);
        info.writeByte(0);
        info.writeByte(0);
        info.writeByte(0);
        info.writeByte(0);
    }


    public MeasurePoint getMeasurePoint(String mpId) {
        if (cacheService == null) {
            cacheService = SpringUtil.getBean(CacheService.class);
        }
        MeasurePoint point = cacheService.getMeasurePointById(mpId);
        // An unknown mpId fails here, before any key or value bytes are written.
        if (point == null) {
            throw new IllegalArgumentException("measure point does not exist");
        }
        return point;
    }

    public byte[] getKeySetBytes(String mpId, String keySet) {
        if (StringUtils.isBlank(keySet)) {
            throw new IllegalArgumentException(String.format("measure point [%s] key_set must be not null", mpId));
        }
        // The key set is held as a hex string and decoded to the raw key bytes that precede the
        // value.
        return ByteUtils.decodeHex(keySet);
    }

    private void writeNumber(ByteBuf info, Long longVal, int bytesNum) throws IllegalArgumentException {
        // Wider values keep only their low bytes, so 300 with bytesNum 1 is written as 44; widths
        // other than 1, 2, 4 and 8 throw.
        switch (bytesNum) {
            case 1:
                info.writeByte(longVal.byteValue());
                break;
            case 2:
                info.writeShort(longVal.shortValue());
                break;
            case 4:
                info.writeInt(longVal.intValue());
                break;
            case 8:
                info.writeLong(longVal);
                break;
            default:
                throw new IllegalArgumentException("Data type [number] only 1,2,4,8 bytes are supported");
        }
    }

    private Long convertByPrecision(String value, Integer precision) {
        long longValue;
        // Without a positive precision the value must be an integer string; "1.5" then throws
        // NumberFormatException.
        if (precision != null && precision > 0) {
            double doubleVal = Double.parseDouble(value);
            longValue = Math.round(doubleVal * Math.pow(10, precision));
        } else {
            longValue = Long.parseLong(value);
        }
        return longValue;
    }
}
