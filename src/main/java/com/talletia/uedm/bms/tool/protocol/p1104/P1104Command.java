/*
 * Table of P1104 commands, each binding a cid1/cid2 byte pair to how its reply is read, written
 * and stored and to how many leading info bytes are skipped. Every constant uses cid1 0x46. valOf
 * maps a received pair back to a constant. P1104DataHandler uses the read type to pick a parser
 * and the skip count to move past leading bytes, and it uses the write type HISTORY to choose the
 * response type when the return code is abnormal. ADDRESS_DETECT and GET_SPECIAL_DEVICE_INFO share
 * the pair 0x46/0x9B, so lookups by pair exclude ADDRESS_DETECT.
 */
package com.talletia.uedm.bms.tool.protocol.p1104;

import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.constant.ReadType;
import com.talletia.uedm.bms.tool.protocol.constant.StorageType;
import com.talletia.uedm.bms.tool.protocol.constant.WriteType;

import org.apache.commons.codec.binary.Hex;

/**
 * P1104协议具体命令
 *
 */
public enum P1104Command implements Command {
    /**
     * 获取设备地址
     */
    ADDRESS_DETECT((byte) 0x46, (byte) 0x9B, ReadType.ADDRESS_DETECT, WriteType.COMMON, StorageType.NONE, 1),
    /**
     * 获取模拟量
     */
    GET_ANALOG((byte) 0x46, (byte) 0x42, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 获取开关量
     */
    GET_DIGITAL((byte) 0x46, (byte) 0x43, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 获取告警量
     */
    GET_ALARM((byte) 0x46, (byte) 0x44, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 获取系统参数
     */
    GET_SYS_PARAM((byte) 0x46, (byte) 0x47, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 设置系统参数
     */
    SET_SYS_PARAM((byte) 0x46, (byte) 0x49, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * 获取设备信息
     */
    GET_DEVICE_INFO((byte) 0x46, (byte) 0x51, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    /**
     * 获取备份电池参数
     */
    GET_SPECIAL_PARAM((byte) 0x46, (byte) 0x80, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 设置备份电池参数
     */
    SET_SPECIAL_PARAM((byte) 0x46, (byte) 0x81, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * P1230-保护机组 获取系统参数
     */
    GET_SYS_PARAM_NEW((byte) 0x46, (byte) 0x89, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * P1230-保护机组 设置系统参数
     */
    SET_SYS_PARAM_NEW((byte) 0x46, (byte) 0x8A, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * P1230-保护机组 获取模拟量
     */
    GET_ANALOG_NEW((byte) 0x46, (byte) 0x8B, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * P1230-保护机组获取告警量
     */
    GET_ALARM_NEW((byte) 0x46, (byte) 0x8C, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 获取时间
     */
    GET_TIME((byte) 0x46, (byte) 0x8E, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    /**
     * 设置时间
     */
    SET_TIME_F231((byte) 0x46, (byte) 0x8F, ReadType.NONE, WriteType.SET_TIME, StorageType.NONE, 0),
    /**
     * F231 获取设备信息
     */
    GET_DEVICE_INFO_F231((byte) 0x46, (byte) 0x90, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    /**
     * F231 获取模拟量
     */
    GET_ANALOG_F231((byte) 0x46, (byte) 0x91, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * F231 获取开关量
     */
    GET_DIGITAL_F231((byte) 0x46, (byte) 0x92, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * F231 获取告警量
     */
    GET_ALARM_F231((byte) 0x46, (byte) 0x93, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * F231 获取系统参数
     */
    GET_SYS_PARAM_F231((byte) 0x46, (byte) 0x94, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * F231 设置系统参数
     */
    SET_SYS_PARAM_F231((byte) 0x46, (byte) 0x95, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * F231 远程操作 远控接点
     */
    CONTROL_REMOTE_F231((byte) 0x46, (byte) 0x96, ReadType.NONE, WriteType.CONTROL, StorageType.NONE, 0),
    /**
     * F231 获取阈值
     */
    GET_ALARM_LEVEL((byte) 0x46, (byte) 0x97, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR, 1),
    /**
     * F231 设置阈值
     */
    SET_ALARM_LEVEL((byte) 0x46, (byte) 0x98, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * F231 获取硬接点
     */
    GET_ALARM_DRY_CONCAT((byte) 0x46, (byte) 0x99, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR, 1),
    /**
     * F231 设置硬接点
     */
    SET_ALARM_DRY_CONCAT((byte) 0x46, (byte) 0x9A, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * F231 特殊设备信息获取
     */
    GET_SPECIAL_DEVICE_INFO((byte) 0x46, (byte) 0x9B, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * F231 特殊设备信息设置
     */
    SET_SPECIAL_DEVICE_INFO((byte) 0x46, (byte) 0x9C, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * F231 网络设置获取
     */
    GET_NETWORK_PARAM((byte) 0x46, (byte) 0x9F, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * F231 网络设置写入
     */
    SET_NETWORK_PARAM((byte) 0x46, (byte) 0xA0, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * F231 阈值设置获取
     */
    GET_THRESHOLD_PARAM((byte) 0x46, (byte) 0xA1, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * F231 阈值设置写入
     */
    SET_THRESHOLD_PARAM((byte) 0x46, (byte) 0xA2, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    /**
     * F231 获取告警事件
     */
    GET_ALARM_HISTORY_F231((byte) 0x46, (byte) 0xA3, ReadType.HISTORY_ALARM, WriteType.HISTORY, StorageType.HISTORY_ALARM, 0),
    /**
     * F231 获取历史数据
     */
    GET_HISTORY_DATA_F231((byte) 0x46, (byte) 0xA4, ReadType.HISTORY_DATA, WriteType.HISTORY, StorageType.HISTORY_DATA, 0),
    /**
     * F231 获取操作事件
     */
    GET_OPERATION_RECORD((byte) 0x46, (byte) 0xA5, ReadType.OP_RECORD, WriteType.HISTORY, StorageType.OP_RECORD, 0),
    /**
     * F231 清空历史告警事件
     */
    RESET_HISTORY_ALARM((byte) 0x46, (byte) 0xE0, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),
    /**
     * F231 清空历史数据事件
     */
    RESET_HISTORY_DATA((byte) 0x46, (byte) 0xE1, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),
    /**
     * F231 清空操作事件
     */
    RESET_OPERATION_EVENT((byte) 0x46, (byte) 0xE2, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0);

    /**
     * 回发/设备属于0x46，主机属于0x20
     */
    private final byte cid1;
    /**
     * 命令信息描述码，决定返回信息的方式
     */
    private final byte cid2;
    /**
     * 读取类型
     */
    private final ReadType readType;
    /**
     * 写入类型
     */
    private final WriteType writeType;
    /**
     * 存储类型
     */
    private final StorageType storageType;
    /**
     * 读取数据时跳过几个字节
     * 协议文档中包含数据内容之前的数据（eg:数据组）不需要数据，所以skipBytes不包含数据内容在内
     */
    private final int skipBytes;

    /**
     * In the table, skipBytes is 1 for every MULTI_DEVICE read and for ADDRESS_DETECT, and 0 for
     * the single-device, history and ReadType.NONE commands.
     */
    P1104Command(byte cid1, byte cid2, ReadType readType, WriteType writeType, StorageType storageType, int skipBytes) {
        this.cid1 = cid1;
        this.cid2 = cid2;
        this.readType = readType;
        this.writeType = writeType;
        this.storageType = storageType;
        this.skipBytes = skipBytes;
    }

    /**
     * 通过一组读取类型对应的命令，不包括{@link ReadType#ADDRESS_DETECT}类型，因为该类型可能会有相同的地址码
     *
     * @param cid1 回发、设置属于0x46
     * @param cid2 命令信息描述码
     */
    public static Command valOf(byte cid1, byte cid2) {
        // Linear scan in declaration order where the first match wins. Because ADDRESS_DETECT is
        // skipped, the shared pair 0x46/0x9B resolves to GET_SPECIAL_DEVICE_INFO.
        for (P1104Command item : values()) {
            if (item.getReadType() != ReadType.ADDRESS_DETECT && item.getCid1() == cid1 && item.getCid2() == cid2) {
                return item;
            }
        }
        // A pair that no remaining constant carries returns null, for example 0x46/0x9D or any
        // pair with cid1 0x20, so callers must check the result.
        return null;
    }

    @Override
    public byte getCid1() {
        return cid1;
    }

    @Override
    public byte getCid2() {
        return cid2;
    }

    @Override
    public ReadType getReadType() {
        // P1104DataHandler looks up its parser by this value, and ReadType.NONE makes it return
        // before any parsing.
        return readType;
    }

    @Override
    public WriteType getWriteType() {
        // When the return code is abnormal, HISTORY makes the handler answer with an empty
        // HistoryResponse instead of a CommonResponse.
        return writeType;
    }

    @Override
    public StorageType getStorageType() {
        return storageType;
    }

    @Override
    public int skipBytes() {
        // P1104DataHandler advances the info buffer by this count before parsing. For example,
        // GET_ANALOG drops one leading byte and GET_DEVICE_INFO drops none.
        return skipBytes;
    }

    @Override
    public String toString() {
        // Builds the name followed by both cid bytes as uppercase hex, for example
        // SET_SYS_PARAM_NEW[46,8A].
        return name() + "[" + getHexString(cid1) + "," + getHexString(cid2) + "]";
    }

    /**
     * Returns the hexadecimal representation
     *
     * @param cid 1104 protocol cid1/cid2
     * @return Hex string
     */
    public String getHexString(byte cid) {
        // The single byte is wrapped in an array, and passing false asks commons-codec for
        // uppercase output, so the result is always two characters, for example 0x8A gives "8A"
        // and 0x05 gives "05".
        return Hex.encodeHexString(new byte[]{cid}, false);
    }

    /**
     * Returns the same field as skipBytes(), but as a plain getter outside the Command interface.
     */
    public int getSkipBytes() {
        return skipBytes;
    }
}
