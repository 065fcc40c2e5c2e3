/*
 * Serial-port link built on jSerialComm. The constructor only records the port name and the data
 * listener. open configures and opens the port, and read and write then move raw bytes through it.
 * serialPort is set only after a successful open and is cleared by close, so isConnect follows
 * that lifecycle and read or write need open first.
 */
package com.talletia.uedm.bms.tool.protocol.connection;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.io.IOException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RS485节点连接
 */
public class RS485Connection implements Connection {

    private static final Logger log = LoggerFactory.getLogger(RS485Connection.class);

    /**
     * Applied to every port opened here, together with 8 data bits, 1 stop bit, no parity and the
     * RS485 mode flag.
     */
    public static final int DEFAULT_BAUD_RATE = 9600;

    private final String portName;

    private final SerialPortDataListener eventListener;

    private SerialPort serialPort;

    public RS485Connection(String portName, SerialPortDataListener eventListener) {
        // isBlank rejects null, empty and whitespace-only names, so an argument such as " " fails
        // here and not later in open.
        if (StringUtils.isBlank(portName)) {
            throw new IllegalArgumentException("Port name must be not null");
        }
        this.portName = portName;
        this.eventListener = eventListener;
    }

    @Override
    public void open() throws Exception {
        // getCommPort returns an unopened port object; all settings and the listener are applied
        // first so they are in force as soon as openPort succeeds.
        SerialPort commPort = SerialPort.getCommPort(portName);
        commPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        // 设置波特比率，数据位，停止位 校验方式，同步，异步等
        commPort.setComPortParameters(DEFAULT_BAUD_RATE, 8, 1, SerialPort.NO_PARITY, true);
        //设置超时时间
        commPort.setComPortTimeouts(16, 0, 0);
        // 设置数据监听事件
        commPort.addDataListener(eventListener);
        // 设置数据终端就绪
        commPort.setDTR();

        // If opening fails, serialPort keeps its earlier value (null on a first attempt), so
        // isConnect does not turn true; the failure surfaces as a BusinessException rather than an
        // IOException.
        boolean openResult = commPort.openPort();
        if (!openResult) {
            throw new BusinessException(StatusCode.SERIAL_PORT_OPEN_FAILED);
        }
        serialPort = commPort;
    }

    @Override
    public byte[] read() throws IOException {
        // bytesAvailable returns -1 when the port is not open, which becomes an IOException; a
        // count of 0 yields an empty array.
        int bytes = serialPort.bytesAvailable();
        if (bytes < 0) {
            throw new IOException("Serial port " + portName + " is not available");
        }
        byte[] newBuffer = new byte[bytes];
        // Requests exactly the count reported as available, so the buffer is sized to bytes
        // already received.
        serialPort.readBytes(newBuffer, newBuffer.length);
        if (log.isDebugEnabled()) {
            log.debug("read bytes: {}", Hex.encodeHexString(newBuffer));
        }
        return newBuffer;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        // writeBytes returns -1 on failure, which is reported as an IOException.
        int written = serialPort.writeBytes(bytes, bytes.length);
        if (written < 0) {
            throw new IOException("Failed to write to serial port " + portName);
        }
    }

    @Override
    public void close() {
        // The guard makes repeated calls, or a close before open, do nothing. The listener is
        // removed before the port closes, and the field is cleared so isConnect returns false
        // afterwards.
        if (serialPort != null) {
            serialPort.removeDataListener();
            serialPort.closePort();
            serialPort = null;
            log.info("Serial port {} closed.", portName);
        }
    }

    @Override
    public boolean isConnect() {
        // Checks both the field and the port itself, so a port that is no longer open also reports
        // as disconnected.
        return serialPort != null && serialPort.isOpen();
    }
}
