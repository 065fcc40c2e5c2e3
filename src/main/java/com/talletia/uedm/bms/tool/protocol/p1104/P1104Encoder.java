/*
 * Builds outgoing 1104-protocol frames from a Request. encodePacket creates a Packet header from
 * the command and device address, then fills its info buffer according to the command's write
 * type: a 0xFF or 0x01 marker, a measure point's key set bytes, a value, a time, or history query
 * fields. encode(Packet) then writes SOI, each header byte, the length word, the info bytes and
 * the checksum as hex ASCII, and ends with EOI. Measure point settings come from CacheService,
 * which is fetched from Spring the first time a point is looked up.
 */
package com.talletia.uedm.bms.tool.protocol.p1104;

import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.codec.Encoder;
import com.talletia.uedm.bms.tool.protocol.common.HistoryRequest;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.DataType;
import com.talletia.uedm.bms.tool.protocol.constant.HisCmdType;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 1104协议编码器
 */
public class P1104Encoder implements Encoder {

    private static final Logger log = LoggerFactory.getLogger(P1104Encoder.class);
    /**
     * Starts null and is filled lazily by getMeasurePoint, so this encoder can be created with
     * new, outside Spring.
     */
    private CacheService cacheService;

    @Override
    public ByteBuf encode(Request request) {
        // Builds the raw binary packet first; the overload below then turns it into the framed
        // hex-ASCII form.
        Packet packet = encodePacket(request);
        return encode(packet);
    }

    public Packet encodePacket(Request request) {
        Command command = request.getCommand();
        DeviceInf deviceInf = request.getDeviceInf();

        Packet p = newPacket(command, deviceInf.getAddress());

        // 数据区写入
        switch (command.getWriteType()) {
            case NONE:
                // 无写入
                break;
            // COMMON sends only the one-byte 0xFF marker, with no point data after it.
            case COMMON:
                // 通用写 写入1字节的0xFF
                p.getInfo().writeByte(0xFF);
                break;
            case SET_VAL:
                // 通用以写 特殊处理
                p.getInfo().writeByte(0xFF);
                // The 0xFF marker comes first, then the key set and the encoded value, in that
                // order.
                writeOnSetVal(p.getInfo(), request.getData());
                break;
            // No 0xFF marker here; writeOnSetControl writes its own 0x01 marker before the key
            // set.
            case CONTROL:
                // 设置控制参数 特殊处理
                writeOnSetControl(p.getInfo(), request.getData());
                break;
            case SET_TIME:
                writeOnSetTime(p.getInfo(), request.getData());
                break;
            case HISTORY:
                // HISTORY write types must come with a HistoryRequest, or this cast throws
                // ClassCastException.
                HistoryRequest hisReq = (HistoryRequest) request;
                writeOnHistory(p.getInfo(), hisReq);
                break;
            default:
                throw new IllegalArgumentException("Unsupported command " + command);
        }
        return p;
    }

    /**
     * 数据包编码为字节数组
     *
     * @param packet 数据包
     * @return 数据包字节数组 含SOI和EOI
     */
    public ByteBuf encode(Packet packet) {
        ByteBuf byteBuf = Unpooled.buffer();

        // SOI and EOI are written as raw single bytes; every field between them is hex ASCII text.
        byteBuf.writeByte(Packet.SOI);

        // One-byte scratch array reused for each header byte so that each can go through
        // toHexAscBytes.
        byte[] cache = new byte[1];

        // 写入ver
        cache[0] = packet.getVer();
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));

        // 写入adr
        cache[0] = packet.getAdr();
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));

        // 写入cid1
        cache[0] = packet.getCid1();
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));

        // 写入cid2
        cache[0] = packet.getCid2();
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(cache));

        // 写入length
        short length = getLength(packet.getInfo().readableBytes() * 2);
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(ByteUtils.shortToBytesBig(length)));

        // info
        ByteBuf info = packet.getInfo();
        byte[] infoBytes = ByteBufUtil.getBytes(info);
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(infoBytes));

        // chkSum
        short checksum = CodecUtil.getCheckSum(byteBuf, byteBuf.readableBytes() - 1, 1);
        byteBuf.writeBytes(ByteUtils.toHexAscBytes(ByteUtils.shortToBytesBig(checksum)));

        // EOI
        byteBuf.writeByte(Packet.EOI);
        return byteBuf;
    }

    /**
     * 把长度用4个长度校验位进行编码 返回的short可进行字节序转换
     *
     * @param len 除校验码以外的长度
     * @return 2个字节的短整型
     */
    private short getLength(int len) {
        // The low 12 bits hold len and the top 4 bits hold the check value, so len fits only up to
        // 4095.
        int checkSum = CodecUtil.getLenCheckSum(len);
        return (short) (checkSum << 12 | len);
    }

    /**
     * 构造新的数据包
     *
     * @param command 命令
     * @param adr     地址
     * @return 数据包
     */
    public static Packet newPacket(Command command, int adr) {
        Packet packet = new Packet();
        // Every packet built here gets the same fixed version byte.
        packet.setVer((byte) 33);
        // The cast keeps only the low 8 bits of adr, so 257 is sent as 1.
        packet.setAdr((byte) adr);
        packet.setCid1(command.getCid1());
        packet.setCid2(command.getCid2());
        // 16 is only an initial capacity; the buffer grows as the write methods append.
        packet.setInfo(Unpooled.buffer(16));
        return packet;
    }

    /**
     * 打开or关闭 bit字段 写入数据
     *
     * @param info       数据区
     * @param mpDataBean mp数据
     */
    public void writeOnSetControl(ByteBuf info, MpDataBean mpDataBean) {
        // The 0x01 marker is written before the null check, so a null bean throws after this byte
        // is already in info.
        info.writeByte(0x01);
        if (mpDataBean == null) {
            throw new IllegalArgumentException("Mp data must be not null");
        }

        MeasurePoint point = getMeasurePoint(mpDataBean.getMpId());
        // Only the key set is sent; the bean's value is not written for control commands.
        info.writeBytes(getKeySetBytes(point.getId(), point.getKeySet()));
    }

    /**
     * 写入数据 设置值
     *
     * @param info       数据区
     * @param mpDataBean mp数据
     */
    public void writeOnSetVal(ByteBuf info, MpDataBean mpDataBean) {
        // mpDataBean itself must be non-null. A blank mpId or blank value is rejected here, before
        // any cache lookup.
        if (StringUtils.isAnyBlank(mpDataBean.getMpId(), mpDataBean.getValue())) {
            throw new IllegalArgumentException("mpId or val can not be empty");
        }

        MeasurePoint point = getMeasurePoint(mpDataBean.getMpId());
        DataType dataType = DataType.valOf(point.getDataType());

        if (dataType == null) {
            throw new IllegalArgumentException("Invalid data_type " + point.getDataType());
        }

        // Resolved before anything is written, so a missing key set throws without leaving partial
        // bytes after the 0xFF marker.
        byte[] keyBytes = getKeySetBytes(point.getId(), point.getKeySet());

        // 写入key_set
        info.writeBytes(keyBytes);
        writeValueToInfo(info, dataType, mpDataBean.getValue(), point);
    }

    /**
     * 写入info
     *
     * @param info     写入目标
     * @param dataType 数据类型
     * @param value    值
     * @param point    测量点
     */
    public void writeValueToInfo(ByteBuf info, DataType dataType, String value, MeasurePoint point) {
        // lenVal is the byte count for numbers and strings; DATE always writes 4 bytes whatever
        // its value.
        Integer len = point.getLenVal();
        Integer precision = point.getPrecision();

        if (len == null) {
            throw new IllegalArgumentException(
                    String.format("measure point [%s] bytes_num must be not null", point.getId()));
        }

        switch (dataType) {
            case NUMBER:
            case UNSIGNED_NUMBER:
                // 数值写入 处理精度
                Long longValue = convertByPrecision(value, precision);
                writeNumber(info, longValue, len);
                break;
            case STRING:
                // 字符串 空白填充到指定长度 写入ascii编码
                value = StringUtils.left(String.format("%-" + len + "s", value), len);
                info.writeBytes(value.getBytes(StandardCharsets.US_ASCII));
                break;
            case DATE:
                // 日期 yyyy-MM-dd
                LocalDate date = LocalDate.parse(value);
                if (info != null && date != null) {
                    // Year as a 2-byte big-endian short, then month and day as one byte each.
                    info.writeShort(date.getYear());
                    info.writeByte(date.getMonthValue());
                    info.writeByte(date.getDayOfMonth());
                }
                break;

            default:
                // DATE_TIME and any other type not listed above end here.
                throw new IllegalArgumentException("Can not parse data type " + dataType.getCode());
        }
    }

    /**
     * 根据精度转换数值
     *
     * @param value     值
     * @param precision 精度
     * @return 乘以精度后的结果
     */
    private Long convertByPrecision(String value, Integer precision) {
        long longValue;
        // With a positive precision the value is scaled and rounded to the nearest integer, so
        // "0.29" at precision 2 gives 29 although 0.29 * 100 is 28.999... in binary. Without one
        // the value must be an integer string, and "1.5" throws NumberFormatException.
        if (precision != null && precision > 0) {
            double doubleVal = Double.parseDouble(value);
            longValue = Math.round(doubleVal * Math.pow(10, precision));
        } else {
            longValue = Long.parseLong(value);
        }
        return longValue;
    }

    /**
     * 写入数据 校时
     *
     * @param info       数据区
     * @param mpDataBean mp数据
     */
    public void writeOnSetTime(ByteBuf info, MpDataBean mpDataBean) {
        String timestampStr = mpDataBean.getValue();
        // The value is epoch milliseconds as text; non-numeric text throws NumberFormatException.
        long timestamp = Long.parseLong(timestampStr);
        // Converted in the JVM's default zone, so the device receives the server's local
        // wall-clock time.
        LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
        writeTime(info, time);
    }

    /**
     * 写入数据 历史数据
     *
     * @param info   数据区
     * @param hisReq 历史数据请求
     */
    public void writeOnHistory(ByteBuf info, HistoryRequest hisReq) {
        info.writeByte(0xFF);
        // Only the FIRST command type carries a time range; other types send just these two bytes.
        info.writeByte(hisReq.getCommandType());

        // 如果是首次查询 需要写入时间
        if (hisReq.getCommandType() == HisCmdType.FIRST.getCmd()) {
            LocalDateTime start = hisReq.getStart();
            LocalDateTime end = hisReq.getEnd();
            // A missing bound is sent as seven zero bytes, so every FIRST request carries exactly
            // 14 bytes of time.
            if (start == null) {
                writeZeroTime(info);
            } else {
                writeTime(info, start);
            }
            if (end == null) {
                writeZeroTime(info);
            } else {
                writeTime(info, end);
            }
        }
    }

    /**
     * 正常写入时间
     *
     * @param info 数据区
     * @param time 时间
     */
    public void writeTime(ByteBuf info, LocalDateTime time) {
        // Seven bytes in all: a 2-byte big-endian year, then month, day, hour, minute and second
        // as one byte each.
        info.writeShort(time.getYear());
        info.writeByte(time.getMonthValue());
        info.writeByte(time.getDayOfMonth());
        info.writeByte(time.getHour());
        info.writeByte(time.getMinute());
        info.writeByte(time.getSecond());
    }

    /**
     * 写入分割数据的全0时间
     *
     * @param info 数据区
     */
    public void writeZeroTime(ByteBuf info) {
        // Same 7-byte layout as writeTime, with every field zero.
        info.writeShort(0x0);
        info.writeByte(0x0);
        info.writeByte(0x0);
        info.writeByte(0x0);
        info.writeByte(0x0);
        info.writeByte(0x0);
    }

    /**
     * 根据ID获取测量点配置信息
     *
     * @param mpId 测量点ID
     * @return 测量点配置信息
     * @throws IllegalArgumentException 参数异常 测量点不存在
     */
    public MeasurePoint getMeasurePoint(String mpId) {
        // Fetched once from the Spring context and kept in the field for later calls.
        if (cacheService == null) {
            cacheService = SpringUtil.getBean(CacheService.class);
        }
        MeasurePoint point = cacheService.getMeasurePointById(mpId);
        if (point == null) {
            throw new IllegalArgumentException("measure point does not exist");
        }
        return point;
    }

    /**
     * 获取key set 字节码
     *
     * @param mpId   测量点ID
     * @param keySet key set
     * @return key set字节码
     * @throws IllegalArgumentException 参数异常 key_set为空
     */
    public byte[] getKeySetBytes(String mpId, String keySet) {
        // A null, empty or whitespace-only key set is rejected before decoding.
        if (StringUtils.isBlank(keySet)) {
            throw new IllegalArgumentException(
                    String.format("measure point [%s] key_set must be not null", mpId));
        }
        // keySet is hex text turned into the raw bytes that identify the point on the device.
        return ByteUtils.decodeHex(keySet);
    }

    /**
     * 如果是数值或枚举 把值以补码形式写入字节序列中
     *
     * @param info    写入目标
     * @param longVal 值
     * @param bytesNum 写入字节数
     */
    private void writeNumber(ByteBuf info, Long longVal, int bytesNum) throws IllegalArgumentException {
        // Narrowing keeps only the low-order bytes in big-endian order: 300 written in 1 byte is
        // 0x2C (44), and -1 written in 2 bytes is 0xFF 0xFF.
        switch (bytesNum) {
            case 1:
                // 1字节
                info.writeByte(longVal.byteValue());
                break;
            case 2:
                // 2字节
                info.writeShort(longVal.shortValue());
                break;
            case 4:
                // 4字节
                info.writeInt(longVal.intValue());
                break;
            case 8:
                // 8字节
                info.writeLong(longVal);
                break;
            default:
                throw new IllegalArgumentException("Data type [number] only 1,2,4,8 bytes are supported");
        }
    }
}
