/*
 * Maps each command of this protocol to its code pair (cid1, cid2) and to the read, write and
 * storage types and the skip-byte count that go with it. Each constant's constructor stores these
 * values, and the overridden getters hand them out through the Command interface. valOf goes the
 * other way and turns a received code pair back into a constant. toString prints the name with
 * both codes in hex for logging.
 */
package com.talletia.uedm.bms.tool.protocol.p50b1;

import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.constant.ReadType;
import com.talletia.uedm.bms.tool.protocol.constant.StorageType;
import com.talletia.uedm.bms.tool.protocol.constant.WriteType;

import org.apache.commons.codec.binary.Hex;

/**
 * 命令值的别名
 */
public enum P50B1Command implements Command {

    /**
     * ADDRESS_DETECT has the same cid2 (0x89) as GET_INTERNAL_INFO, and valOf skips it, so code
     * can only get it by naming the constant directly.
     */
    ADDRESS_DETECT((byte) 74, (byte) 0x89, ReadType.ADDRESS_DETECT, WriteType.COMMON, StorageType.NONE, 1),
    GET_ANALOG((byte) 74, (byte) 0x42, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    GET_DIGITAL((byte) 74, (byte) 0x43, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    GET_ALARM((byte) 74, (byte) 0x44, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    GET_SYS_PARAM((byte) 74, (byte) 0x47, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    /**
     * Set, control and reset commands use ReadType.NONE and a skipBytes of 0; only ADDRESS_DETECT
     * and the MULTI_DEVICE reads use 1.
     */
    SET_SYS_PARAM((byte) 74, (byte) 0x49, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_SPECIAL_PARAM((byte) 74, (byte) 0x80, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    SET_SPECIAL_PARAM((byte) 74, (byte) 0x81, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_HISTORY_DATA((byte) 74, (byte) 0x4B, ReadType.HISTORY_DATA, WriteType.HISTORY, StorageType.HISTORY_DATA, 0),
    GET_HISTORY_ALARM((byte) 74, (byte) 0x4C, ReadType.HISTORY_ALARM, WriteType.HISTORY, StorageType.HISTORY_ALARM, 0),
    REMOTE_CONTROL((byte) 74, (byte) 0x45, ReadType.NONE, WriteType.CONTROL, StorageType.NONE, 0),
    GET_ALARM_LEVEL((byte) 74, (byte) 0x83, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR, 1),
    SET_ALARM_LEVEL((byte) 74, (byte) 0x84, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_ALARM_DRY_CONTACT((byte) 74, (byte) 0x85, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.ALARM_ATTR, 1),
    SET_ALARM_DRY_CONTACT((byte) 74, (byte) 0x86, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_OPERATION_RECORD((byte) 74, (byte) 0x87, ReadType.OP_RECORD, WriteType.HISTORY, StorageType.OP_RECORD, 0),
    GET_INTERNAL_INFO((byte) 74, (byte) 0x89, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    SET_INTERNAL_INFO((byte) 74, (byte) 0x8A, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_DEBUG_INFO((byte) 74, (byte) 0x8B, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    GET_CELL_MANUFACTURER_INFO((byte) 74, (byte) 0x8C, ReadType.SINGLE_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 0),
    SET_CELL_MANUFACTURER_INFO((byte) 74, (byte) 0x8D, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_PARAM_NEW((byte) 74, (byte) 0x91, ReadType.MULTI_DEVICE, WriteType.COMMON, StorageType.REAL_TIME_DATA, 1),
    SET_PARAM_NEW((byte) 74, (byte) 0x92, ReadType.NONE, WriteType.SET_VAL, StorageType.NONE, 0),
    GET_TIME((byte) 74, (byte) 0x4D, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    SET_TIME((byte) 74, (byte) 0x4E, ReadType.NONE, WriteType.SET_TIME, StorageType.NONE, 0),
    GET_ADDRESS((byte) 74, (byte) 0x50, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),
    GET_DEVICE_INFO((byte) 74, (byte) 0x51, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    GET_PRODUCT_INFO((byte) 74, (byte) 0x82, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    GET_BDU_PRODUCT_INFO((byte) 74, (byte) 0x88, ReadType.SINGLE_DEVICE, WriteType.NONE, StorageType.REAL_TIME_DATA, 0),
    RESET_HISTORY_ALARM((byte) 74, (byte) 0xE0, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),
    RESET_HISTORY_DATA((byte) 74, (byte) 0xE1, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0),
    RESET_OPERATION_RECORD((byte) 74, (byte) 0xE2, ReadType.NONE, WriteType.NONE, StorageType.NONE, 0);

    /**
     * Every constant shown uses cid1 74, which is 0x4A, so in practice cid2 is what tells the
     * commands apart.
     */
    private final byte    cid1;

    private final byte    cid2;

    private final ReadType readType;

    private final WriteType writeType;

    private final StorageType storageType;

    /**
     * Returned by both skipBytes() and getSkipBytes(); the value is 1 for ADDRESS_DETECT and the
     * MULTI_DEVICE reads and 0 for all other constants.
     */
    private final int     skipBytes;


    P50B1Command(byte cid1, byte cid2, ReadType readType, WriteType writeType, StorageType storageType, int skipBytes) {
        this.cid1 = cid1;
        this.cid2 = cid2;
        this.readType = readType;
        this.writeType = writeType;
        this.storageType = storageType;
        this.skipBytes = skipBytes;
    }


    /**
     * 按命令码查找命令；地址探测与 GET_INTERNAL_INFO 命令码相同，查找时跳过地址探测
     */
    public static Command valOf(byte cid1, byte cid2) {
        // The loop checks constants in declaration order and returns the first match. Apart from
        // the skipped ADDRESS_DETECT, no two constants share a code pair, so at most one can
        // match.
        for (P50B1Command item : values()) {
            if (item.getReadType() != ReadType.ADDRESS_DETECT && item.getCid1() == cid1 && item.getCid2() == cid2) {
                return item;
            }
        }
        // An unknown pair gives null rather than an exception, so callers must check for null. For
        // example, (74, 0x99) matches no constant.
        return null;
    }


    @Override
    public byte getCid1() {
        return this.cid1;
    }


    @Override
    public byte getCid2() {
        return this.cid2;
    }


    @Override
    public ReadType getReadType() {
        return this.readType;
    }


    @Override
    public WriteType getWriteType() {
        return this.writeType;
    }


    @Override
    public StorageType getStorageType() {
        return this.storageType;
    }


    @Override
    public int skipBytes() {
        // This is the Command interface's accessor; it returns the same field as getSkipBytes.
        return this.skipBytes;
    }

    @Override
    public String toString() {
        // For example, GET_ANALOG prints as "GET_ANALOG[4A,42]", since 74 is 0x4A.
        return name() + "[" + getHexString(cid1) + "," + getHexString(cid2) + "]";
    }


    private String getHexString(byte cid) {
        // Passing false to encodeHexString gives uppercase hex; wrapping the byte in an array
        // gives exactly two digits, with a leading zero where needed.
        return Hex.encodeHexString(new byte[] { cid }, false);
    }

    /**
     * Gives the same value as skipBytes(), but under a bean-style name.
     */
    public int getSkipBytes() {
        return skipBytes;
    }
}
