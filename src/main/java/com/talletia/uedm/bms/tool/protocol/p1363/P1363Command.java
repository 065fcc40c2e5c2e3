/*
 * Defines the P1363 commands as enum constants, each pairing two command bytes with a read type,
 * write type, storage type and a count of leading info bytes to skip. P1363DataHandler takes these
 * attributes from a request's command. The read type picks the response parser, and NONE means no
 * payload is parsed. The write type decides whether an error return yields a history-shaped or a
 * common empty response. skipBytes says how many bytes are dropped from the info before parsing.
 * valOf turns a received byte pair back into a constant, and toString renders the pair in hex for
 * logs.
 */
package com.talletia.uedm.bms.tool.protocol.p1363;

import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.constant.ReadType;
import com.talletia.uedm.bms.tool.protocol.constant.StorageType;
import com.talletia.uedm.bms.tool.protocol.constant.WriteType;

import org.apache.commons.codec.binary.Hex;

/**
 * Every constant uses cid1 0x4A, so cid2 alone tells them apart, except that 0x89 is shared by
 * ADDRESS_DETECT and GET_INTERNAL_INFO.
 */
public enum P1363Command implements Command {
    /**
     * 地址探测命令: 0x89
     */
    ADDRESS_DETECT((byte) 0x4A, (byte) 0x89, ReadType.ADDRESS_DETECT, WriteType.COMMON, StorageType.NONE, 1),

    // ======模拟量数据获取命令============
    /**
     * 模拟量获取：0x42
     */
    GET_ANALOG((byte) 0x4A, (byte) 0x42, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 开关量获取：0x43
     */
    GET_DIGITAL((byte) 0x4A, (byte) 0x43, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 其他量获取：0x44
     */
    GET_ALARM((byte) 0x4A, (byte) 0x44, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    // ======系统参数配置相关命令============
    /**
     * 读取系统参数配置：0x47
     */
    GET_SYS_PARAM((byte) 0x4A, (byte) 0x47, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 设置系统参数配置：0x49
     */
    SET_SYS_PARAM((byte) 0x4A, (byte) 0x49, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),

    /**
     * 读取设备相关信息：0x51
     */
    GET_DEVICE_INFO((byte) 0x4A, (byte) 0x51, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),


    // ========特殊参数查询设置==================
    /**
     * 获取特殊参数配置命令: 0x80
     */
    GET_SPECIAL_PARAM((byte) 0x4A, (byte) 0x80, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * 设置特殊参数配置命令: 0x81
     */
    SET_SPECIAL_PARAM((byte) 0x4A, (byte) 0x81, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),

    // ========历史数据查询==================
    /**
     * 历史数据查询: 0x4B
     */
    GET_HISTORY_DATA((byte) 0x4A, (byte) 0x4B, ReadType.HISTORY_DATA, WriteType.HISTORY, StorageType.HISTORY_DATA, 0),
    /**
     * 历史报警查询: 0x4C
     */
    GET_HISTORY_ALARM((byte) 0x4A, (byte) 0x4C, ReadType.HISTORY_ALARM, WriteType.HISTORY, StorageType.HISTORY_ALARM, 0),

    // ============远程控制命令============
    /**
     * 远程控制: 0x45
     */
    REMOTE_CONTROL((byte) 0x4A, (byte) 0x45, ReadType.NONE, WriteType.CONTROL, StorageType.NONE, 0),

    // ========报警属性=============
    /**
     * 读取报警动作值: 0x83
     */
    GET_ALARM_LEVEL((byte) 0x4A, (byte) 0x83, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR, 1),
    /**
     * 设置报警动作值: 0x84
     */
    SET_ALARM_LEVEL((byte) 0x4A, (byte) 0x84, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),

    /**
     * 读取干结点报警点: 0x85
     */
    GET_ALARM_DRY_CONTACT((byte) 0x4A, (byte) 0x85, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR, 1),
    /**
     * 设置干结点报警点: 0x86
     */
    SET_ALARM_DRY_CONTACT((byte) 0x4A, (byte) 0x86, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),

    // ========历史操作记录=============
    /**
     * 历史操作记录查询: 0x87
     */
    GET_OPERATION_RECORD((byte) 0x4A, (byte) 0x87, ReadType.OP_RECORD, WriteType.HISTORY, StorageType.OP_RECORD, 0),

    // =============内部信息==============
    GET_INTERNAL_INFO((byte) 0x4A, (byte) 0x89, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * Like every SET_ constant here, this one has read type NONE and skip 0, so the handler stops
     * after checking the return code and parses no payload.
     */
    SET_INTERNAL_INFO((byte) 0x4A, (byte) 0x8A, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),

    /**
     * Multi-device read: the handler drops one info byte and then runs the multi-device parser.
     */
    GET_DEBUG_INFO((byte) 0x4A, (byte) 0x8B, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * Single-device read with no skip, yet it uses WriteType.COMMON, while the other single-device
     * reads in this enum use NONE.
     */
    GET_CELL_MANUFACTURER_INFO((byte) 0x4A, (byte) 0x8C, ReadType.SINGLE_DEVICE, WriteType.COMMON,
            StorageType.REAL_TIME_DATA, 0),

    // ================ 新版参数查询设置命令 ================
    GET_PARAM_NEW((byte) 0x4A, (byte) 0x91, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * Declared after GET_PARAM_NEW although its cid2 is lower; the order does not affect valOf,
     * because no other constant uses 0x90.
     */
    GET_ANALOG_NEW((byte) 0x4A, (byte) 0x90, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    SET_PARAM_NEW((byte) 0x4A, (byte) 0x92, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    SET_SPECIAL_DATA((byte) 0x4A, (byte) 0x93, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),

    /**
     * Stores to REAL_TIME_DATA like GET_ALARM, while the new alarm level and dry-contact reads
     * below store to ALARM_ATTR.
     */
    GET_ALARM_NEW((byte) 0x4A, (byte) 0x94, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    GET_ALARM_LEVEL_NEW((byte) 0x4A, (byte) 0x95, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR, 1),
    SET_ALARM_LEVEL_NEW((byte) 0x4A, (byte) 0x96, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_ALARM_DRY_CONTACT_NEW((byte) 0x4A, (byte) 0x97, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR,
            1),
    SET_ALARM_DRY_CONTACT_NEW((byte) 0x4A, (byte) 0x98, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    // 查询告警参数
    GET_ALARM_PARAM_NEW((byte) 0x4A, (byte) 0x9A, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    // 设置告警参数
    SET_ALARM_PARAM_NEW((byte) 0x4A, (byte) 0x9B, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),

    // ================ time ==============
    /**
     * 获取对时时间: 0x4D
     */
    GET_TIME((byte) 0x4A, (byte) 0x4D, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    /**
     * 对时: 0x4E
     */
    SET_TIME((byte) 0x4A, (byte) 0x4E, ReadType.NONE, WriteType.SET_TIME, StorageType.NONE, 0),

    // ================ address ==============
    /**
     * 获取设备地址: 0x50
     */
    GET_ADDRESS((byte) 0x4A, (byte) 0x50, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),

    // ================ produce information ==============
    /**
     * 获取生产信息: 0x82
     */
    GET_PRODUCT_INFO((byte) 0x4A, (byte) 0x82, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),

    /**
     * 获取BDU生产信息: 0x88
     */
    GET_BDU_PRODUCT_INFO((byte) 0x4A, (byte) 0x88, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),

    /**
     * 获取生产信息: 0x99
     */
    GET_PRODUCT_INFO_NEW((byte) 0x4A, (byte) 0x99, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),

    // ================ reset signal ==============
    /**
     * 清除历史报警: 0xE0
     */
    RESET_HISTORY_ALARM((byte) 0x4A, (byte) 0xE0, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),
    /**
     * 清除历史数据: 0xE1
     */
    RESET_HISTORY_DATA((byte) 0x4A, (byte) 0xE1, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),
    /**
     * 复位操作记录: 0xE2
     */
    RESET_OPERATION_RECORD((byte) 0x4A, (byte) 0xE2, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),

    /**
     * Ends the constant list; valOf scans constants in this declaration order and returns the
     * first one that qualifies.
     */
    ;


    /**
     * First command byte, 0x4A for every constant; valOf matches it together with cid2.
     */
    private final byte cid1;
    private final byte cid2;

    private final ReadType readType;
    private final WriteType writeType;
    private final StorageType storageType;
    /**
     * Number of leading info bytes that P1363DataHandler discards before parsing; it is 1 for
     * every MULTI_DEVICE read and for ADDRESS_DETECT, and 0 for all others.
     */
    private final int skipBytes;

    P1363Command(byte cid1, byte cid2, ReadType readType, WriteType writeType, StorageType storageType, int skipBytes) {
        this.cid1 = cid1;
        this.cid2 = cid2;
        this.readType = readType;
        this.writeType = writeType;
        this.storageType = storageType;
        this.skipBytes = skipBytes;
    }

    /**
     * Linear search over values(); returns null when no constant matches, so callers must check
     * the result.
     */
    public static Command valOf(byte cid1, byte cid2) {
        for (P1363Command item : values()) {
            // Address-detect constants are excluded, so (0x4A, 0x89) resolves to GET_INTERNAL_INFO
            // rather than ADDRESS_DETECT, and ADDRESS_DETECT can never be returned from here.
            if (item.getReadType() != ReadType.ADDRESS_DETECT && item.getCid1() == cid1 && item.getCid2() == cid2) {
                return item;
            }
        }
        // Reached for any unknown pair, for example any cid1 other than 0x4A.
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
        return readType;
    }

    @Override
    public WriteType getWriteType() {
        return writeType;
    }

    @Override
    public StorageType getStorageType() {
        return this.storageType;
    }

    @Override
    public int skipBytes() {
        return skipBytes;
    }

    @Override
    public String toString() {
        // Example: GET_ANALOG prints as GET_ANALOG[4A,42].
        return this.name() + '[' + getHexString(cid1) + ',' + getHexString(cid2) + ']';
    }

    private String getHexString(byte cid) {
        // Wraps the single byte in an array because Hex encodes arrays; passing false selects
        // upper-case digits.
        return Hex.encodeHexString(new byte[]{cid}, false);
    }

    /**
     * 获取数据开始位置的跳跃指数
     *
     * @return skipBytes
     */
    public int getSkipBytes() {
        // Returns the same value as skipBytes().
        return skipBytes;
    }


}
