/*
 * Describes a protocol command: its cid1 and cid2 bytes, its read, write and storage types, and a
 * skip count.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.talletia.uedm.bms.tool.protocol.constant.ReadType;
import com.talletia.uedm.bms.tool.protocol.constant.StorageType;
import com.talletia.uedm.bms.tool.protocol.constant.WriteType;

public interface Command {
    byte getCid1();

    byte getCid2();

    ReadType getReadType();

    WriteType getWriteType();

    StorageType getStorageType();

    int skipBytes();
}
