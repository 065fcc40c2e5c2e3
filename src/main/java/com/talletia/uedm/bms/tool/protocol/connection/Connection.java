/*
 * Byte-level link to a device: open it once, exchange raw byte arrays through read and write, then
 * close it when done.
 */
package com.talletia.uedm.bms.tool.protocol.connection;

import java.io.IOException;

public interface Connection {

    void open() throws Exception;

    byte[] read() throws IOException;

    void write(byte[] bytes) throws IOException;

    void close();

    boolean isConnect();
}
