/*
 * Decodes the info area of a device response into MpDataBean values. The measure points configured
 * for the device's BMS version and the command's cid1/cid2 are walked in the map's iteration
 * order, and each one consumes the next bytes of info, so that order must match the wire layout.
 * Byte-aligned points are read at once. Single bit points are buffered and decoded together from
 * one shared byte, and multi-value points read a count byte or reuse the previous count. Every
 * bean gets the same timestamp and is added to the result unless its point's isSave is false.
 */
package com.talletia.uedm.bms.tool.protocol.p1104.parser;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.codec.MsgParser;
import com.talletia.uedm.bms.tool.protocol.common.CommonResponse;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.DataType;
import com.talletia.uedm.bms.tool.protocol.constant.LenType;
import com.talletia.uedm.bms.tool.protocol.constant.TransformMode;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import io.netty.buffer.ByteBuf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 协议解析器父类
 */
public class DefaultMsgParser implements MsgParser {

    private static final Logger log = LoggerFactory.getLogger(DefaultMsgParser.class);

    /**
     * Bytes treated as string padding: NUL, space and 0xFF (-1 as a signed byte).
     */
    private static final byte[] BLANK_BYTES = {0x00, 0x20, -1};

    protected final CacheService cacheService;

    public DefaultMsgParser(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    @Override
    public IResponse parse(Request request, ByteBuf info) throws Exception {
        Command command = request.getCommand();
        DeviceInf deviceInf = request.getDeviceInf();

        // 获取测量点配置
        Assert.notNull(deviceInf, "Device info is null");
        // Points come back keyed by Integer; their iteration order decides the order in which info
        // bytes are consumed.
        Map<Integer, MeasurePoint> points = this.cacheService.getMpsByCmd(deviceInf.getBmsVersion().getVersion(),
                command.getCid1(), command.getCid2());

        List<MpDataBean> result = new ArrayList<>();

        // With no configured points, info is not read and the response carries an empty list.
        if (points != null && !points.isEmpty()) {
            log.debug("Parse points: {}", JSON.toJSONString(points));

            // 逐个解析
            // 当前逐个解析方法不支持标记为多个device的情况
            parseSingleDevice(points, info, 0, result, currentTime(), request);
        }

        CommonResponse response = new CommonResponse();
        response.setList(result);
        return response;
    }

    /**
     * 解析单体数据
     *
     * @param points 单体数据集合
     * @param info   信息数据
     */
    protected void parseSingleDevice(Map<Integer, MeasurePoint> points, ByteBuf info, int deviceIndex,
            List<MpDataBean> result, String time, Request request) throws DecodeException {
        // Holds the value count read by the latest counted multi point, for later points with
        // multiType 1.
        int lastSize = 0;
        // A mutable holder, so that parseBit's running bit total survives across loop iterations.
        Counter bitCounter = new Counter(0);
        List<MeasurePoint> bitPoints = new ArrayList<>();
        // 逐门解析
        for (Map.Entry<Integer, MeasurePoint> entry : points.entrySet()) {
            MeasurePoint mp = entry.getValue();
            LenType lenType = LenType.valOf(mp.getLenType());
            if (lenType == LenType.BIT) {
                // 位类型
                parseBit(info, deviceIndex, result, time, bitCounter, bitPoints, mp, request);
            } else {
                // byte类型
                lastSize = parseByteVal(info, deviceIndex, result, time, lastSize, mp, request);
            }
        }
        // Flushes bit points left over at the end whose widths never reached 8, reading one more
        // byte for them.
        if (!bitPoints.isEmpty()) {
            parseOneByteForBits(bitPoints, info, deviceIndex, time, result, request);
        }
    }

    private int parseByteVal(ByteBuf info, int deviceIndex, List<MpDataBean> result, String time, int lastSize,
            MeasurePoint mp, Request request) throws DecodeException {
        if (mp.getIsMulti()) { // 多测量值（枚举、数值、字符串)
            int readSize;
            Integer multiType = mp.getMultiType();
            // With multiType 1 no count byte is read: if point A read a count of 3, point B then
            // decodes 3 values straight away.
            if (multiType != null && multiType == 1) {
                // 多测量点同测量类型为前一门数据多测量值个数
                // 如果都是同一类型的 且前门数据配置的是多个
                // 则同测量类型 并且要读取的个数与前一门相同
                readSize = lastSize;
            } else {
                // 0 表示读取的多测量值个数  此类型则为独自的测量类型
                readSize = info.readUnsignedByte();
                lastSize = readSize;
            }

            for (int pointIndex = 1; pointIndex <= readSize; pointIndex++) {
                parseOneMpByte(mp, deviceIndex, pointIndex, result, info, time, request);
            }
        } else { // 单测量值
            parseOneMpByte(mp, deviceIndex, 0, result, info, time, request);
        }
        // Returned so that the caller can pass it to the next point; single-value points leave it
        // unchanged.
        return lastSize;
    }

    private void parseBit(ByteBuf info, int deviceIndex, List<MpDataBean> result, String time, Counter counter,
            List<MeasurePoint> bitPoints, MeasurePoint mp, Request request) {
        // A single bit point is only buffered here, and no byte is read until the collected widths
        // reach 8; then one byte covers them all. Trailing bit points whose widths stay below 8
        // are decoded from one final byte by parseSingleDevice.
        if (mp.getIsMulti()) {
            // 多测量值（枚举）
            parseMultiForBits(mp, info, deviceIndex, time, result, request);
        } else {
            // 单测量值
            counter.addVal(mp.getBitLen());
            // Widths add up in order, so a group of 1, 3 and 4 bits reaches 8 and is decoded from
            // one byte.
            bitPoints.add(mp);
            if (counter.getVal() >= 8) {
                // 位码测量点长度和达到一个字节
                parseOneByteForBits(bitPoints, info, deviceIndex, time, result, request);

                // 重置
                bitPoints.clear();
                // After a flush, the next bit point starts a fresh byte at bit 0.
                counter.reset();
            }
        }
    }

    /**
     * 解析单个测量点 和byte对齐的
     *
     * @param mp          测量点
     * @param deviceIndex 所属设备索引
     * @param pointIndex  子索引 仅对多测量值
     */
    protected void parseOneMpByte(MeasurePoint mp, int deviceIndex, int pointIndex, List<MpDataBean> result,
            ByteBuf info, String time, Request request) throws DecodeException {
        MpDataBean data = new MpDataBean();
        data.setDeviceId(request.getDeviceInf().getDeviceId());
        data.setMpId(mp.getId());
        data.setUnit(mp.getUnit());
        data.setDeviceIndex(deviceIndex);
        // pointIndex is 0 for single-value points and runs from 1 upward for multi values.
        data.setPointIndex(pointIndex);
        data.setTime(time);

        Integer lenVal = mp.getLenVal();
        // lenVal is used as the byte width for numbers and strings; DATE_TIME and DATE read their
        // own fixed sizes.
        DataType dataType = DataType.valOf(mp.getDataType());

        if (dataType == DataType.NUMBER) {
            long orgVal = parseSignedNumberValue(info, lenVal);
            String val = precisionAndTransform(orgVal, mp);

            data.setValue(val);
        } else if (dataType == DataType.UNSIGNED_NUMBER) {
            long orgVal = parseUnsignedNumberValue(info, lenVal);
            String val = precisionAndTransform(orgVal, mp);

            data.setValue(val);
        } else if (dataType == DataType.STRING) {
            // Reads exactly lenVal bytes; padding bytes become spaces and are trimmed away, so
            // {'A','B',0x00,0xFF} gives "AB".
            byte[] bytes = new byte[lenVal];
            info.readBytes(bytes);
            replaceFilledBytes(bytes);

            data.setValue(new String(bytes, StandardCharsets.US_ASCII).trim());
        } else if (dataType == DataType.DATE_TIME) {
            data.setValue(parseTime(info));
        } else if (dataType == DataType.DATE) {
            data.setValue(parseDate(info));
        } else {
            log.warn("Unsupported data type: {}", dataType);
            throw new DecodeException("Unsupported data type " + dataType);
        }

        // isNotFalse keeps points whose flag is null or true; the bytes were read either way, so
        // unsaved points still advance info.
        if (BooleanUtils.isNotFalse(mp.getIsSave())) {
            result.add(data);
        }
    }

    /**
     * 解析bit类型多测量点
     *
     * @param point       测量点
     * @param info        信息区
     * @param deviceIndex 设备索引
     */
    protected void parseMultiForBits(MeasurePoint point, ByteBuf info, int deviceIndex, String time,
            List<MpDataBean> result, Request request) {
        // The whole lenVal-byte block is read first, and values are then taken from it by bit
        // offset.
        int totalBytes = point.getLenVal();
        int bitLen = point.getBitLen();
        byte[] bytes = new byte[totalBytes];
        info.readBytes(bytes);

        // Number of values in the block: 2 bytes at 2 bits each give 8 values.
        int j = totalBytes * 8 / bitLen;
        for (int i = 0; i < j; i++) {
            MpDataBean bean = new MpDataBean();
            bean.setMpId(point.getId());
            bean.setDeviceId(request.getDeviceInf().getDeviceId());
            bean.setDeviceIndex(deviceIndex);
            bean.setPointIndex(i + 1);
            bean.setTime(time);
            // Value i starts at bit i*bitLen: with bitLen 2, i = 5 is bit offset 2 in byte 1, and
            // values fill each byte from bit 0 upward.
            bean.setValue(Integer.toString(getBit(bytes[i * bitLen / 8], i * bitLen % 8, bitLen)));
            bean.setUnit(point.getUnit());
            if (BooleanUtils.isNotFalse(point.getIsSave())) {
                result.add(bean);
            }
        }
    }

    /**
     * 按起始位索引和位数读取一个字节
     *
     * @param bitPoints   位测量点对象 需要有长度
     * @param info        信息区
     * @param deviceIndex 设备索引
     */
    protected void parseOneByteForBits(List<MeasurePoint> bitPoints, ByteBuf info, int deviceIndex, String time,
            List<MpDataBean> result, Request request) {
        // Exactly one byte is consumed however many bit points share it.
        byte b = info.readByte();
        int idx = 0;
        for (MeasurePoint bitPoint : bitPoints) {
            // 提取位置门对应的有效值
            int bitLen = bitPoint.getBitLen();
            MpDataBean bean = new MpDataBean();
            bean.setMpId(bitPoint.getId());
            bean.setDeviceId(request.getDeviceInf().getDeviceId());
            bean.setDeviceIndex(deviceIndex);
            bean.setPointIndex(0);
            bean.setTime(time);
            // Points take bits from the lowest upward: widths 1, 3 and 4 take bits 0, 1–3 and 4–7.
            int val = getBit(b, idx, bitLen);
            bean.setValue(Integer.toString(val));
            bean.setUnit(bitPoint.getUnit());

            // 更新下一个的位索引起始
            idx = idx + bitLen;

            if (BooleanUtils.isNotFalse(bitPoint.getIsSave())) {
                result.add(bean);
            }
        }
    }

    /**
     * 字节数据读取为数值或枚举
     *
     * @param info   信息
     * @param lenVal 数据占字节数量
     * @return 解析结果
     */
    protected static long parseSignedNumberValue(ByteBuf info, Integer lenVal) throws DecodeException {
        long d;
        switch (lenVal) {
            case 1:
                // 1byte
                d = info.readByte();
                break;
            case 2:
                // 2byte
                d = info.readShort();
                break;
            case 4:
                // 4byte
                d = info.readInt();
                break;
            case 8:
                // 8byte
                d = info.readLong();
                break;
            default:
                log.error("Unsupported data length {}", lenVal);
                throw new DecodeException("Unsupported data length");
        }
        return d;
    }

    /**
     * 字节数据读取为 无符号数值或枚举
     *
     * @param info   信息
     * @param lenVal 数据占字节数量
     * @return 解析结果
     */
    protected static long parseUnsignedNumberValue(ByteBuf info, Integer lenVal) throws DecodeException {
        long d;
        switch (lenVal) {
            case 1:
                // 1byte
                d = info.readUnsignedByte();
                break;
            case 2:
                // 2byte
                d = info.readUnsignedShort();
                break;
            case 4:
                // 4byte
                d = info.readUnsignedInt();
                break;
            case 8:
                // 8byte
                d = info.readLong();
                break;
            default:
                log.error("Unsupported data length {}", lenVal);
                throw new DecodeException("Unsupported data length");
        }
        return d;
    }

    /**
     * 数据读取为时间字符串
     *
     * @param info 信息
     * @return 解析结果
     */
    protected String parseTime(ByteBuf info) {
        // Reads 7 bytes in the layout the encoder's writeTime uses; a zero or out-of-range field
        // makes LocalDateTime.of throw DateTimeException.
        int year = info.readShort();
        int month = info.readByte();
        int day = info.readByte();
        int hour = info.readByte();
        int minute = info.readByte();
        int second = info.readByte();

        LocalDateTime time = LocalDateTime.of(year, month, day, hour, minute, second);
        return time.format(DateTimeUtils.DATE_TIME_FORMATTER);
    }

    /**
     * 数据读取为日期
     *
     * @param info 信息
     * @return 解析结果
     */
    protected String parseDate(ByteBuf info) {
        int year = info.readShort();
        int month = info.readByte();
        int day = info.readByte();
        // An all-zero or partly zero date is not rejected; it is reported as a fixed default
        // string.
        if (year == 0 || month == 0 || day == 0) {
            return "2000-01-01";
        }
        LocalDate date = LocalDate.of(year, month, day);
        return date.format(DateTimeUtils.DATE_FORMATTER);
    }

    /**
     * 获取当前时间 格式化字符串
     *
     * @return 时间字符串
     */
    protected String currentTime() {
        return LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER);
    }

    /**
     * 处理精度和转换
     *
     * @param orgVal 原来长整型的值
     * @param mp     测量点信息
     * @return 最终值的字符串表达
     */
    protected String precisionAndTransform(long orgVal, MeasurePoint mp) {
        Integer precision = mp.getPrecision();
        String val;
        // Without precision the integer passes through as is: 2981 gives "2981", or "2707.9" with
        // the temperature transform.
        if (precision == null || precision == 0) {
            // 无精度 直接转为字符串
            BigDecimal decimalValue = BigDecimal.valueOf(orgVal);
            val = transformValue(decimalValue, mp).toString();
        } else {
            // 按精度计算 保留精度
            BigDecimal decimalValue = BigDecimal.valueOf(orgVal / Math.pow(10, precision));
            val = transformValue(decimalValue, mp)
                    .setScale(precision, RoundingMode.CEILING).toString();
        }
        return val;
    }

    /**
     * 转换为实际值
     *
     * @param value 原始值
     * @param point 测量点
     * @return 转换后的值
     */
    protected BigDecimal transformValue(BigDecimal value, MeasurePoint point) {
        String transform = point.getTransformMode();
        if (StringUtils.isNotBlank(transform)) {
            // An unknown mode name makes valueOf throw IllegalArgumentException; only TEMPERATURE
            // changes the value.
            TransformMode transformMode = TransformMode.valueOf(transform);
            if (transformMode == TransformMode.TEMPERATURE) {
                // 温度转换
                return value.subtract(BigDecimal.valueOf(273.1));
            }
        }

        // 其他情况
        return value;
    }


    /**
     * 获取数据字节对应位的枚举值
     *
     * @param b 字节数据
     * @param i 索引
     * @return 返回值 0/1
     */
    public static int getBit(byte b, int i) {
        // The byte is sign-extended before the shift, but the & 0x1 keeps only the wanted bit.
        return (b >> i) & 0x1;
    }

    /**
     * 获取数据字节从起始位开始指定位数的值
     *
     * @param b     字节数据
     * @param start 起始位索引
     * @param len   位数
     * @return 对应位的值
     */
    public static int getBit(byte b, int start, int len) {
        // 将b右移start位 再与低len位全为1的掩码取与 得到这len位的值
        return ((b >> start) & 0xFF >> (8 - len));
    }

    /**
     * 遍历把填充用的特殊字节替换为空格
     *
     * @param bytes 原始字节 原地替换
     */
    protected void replaceFilledBytes(byte[] bytes) {
        // Changes the array in place, so the caller's bytes show the spaces afterwards.
        for (int i = 0; i < bytes.length; i++) {
            if (ArrayUtils.contains(BLANK_BYTES, bytes[i])) {
                bytes[i] = 0x20;
            }
        }
    }

    /**
     * 计数器
     *
     */
    public class Counter {
        /**
         * Running total of bit widths buffered in parseBit for the current shared byte.
         */
        private int val;

        public Counter(int initVal) {
            this.val = initVal;
        }

        public int getVal() {
            return val;
        }

        public void addVal(int i) {
            this.val += i;
        }

        public void reset() {
            this.val = 0;
        }
    }

}
