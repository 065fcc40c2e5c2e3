/*
 * Receives bytes from the serial port and turns them into responses for the channel. Each
 * data-received event appends its bytes to one buffer and asks the decoder, chosen by the BMS
 * version of the request currently in flight, for a complete packet; a null result leaves the
 * bytes buffered for the next event. A decoded packet clears the buffer, is handled by the context
 * and delivered through onReceive, while any exception clears the buffer and is reported through
 * onFailure.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.alibaba.fastjson.JSON;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * serial port data listener
 *
 */
public class MySerialPortDataListener implements SerialPortDataListener {
    private static final Logger log = LoggerFactory.getLogger(MySerialPortDataListener.class);
    private final BmsChannelContext context;
    /**
     * Holds bytes across events, since one packet can arrive split over several reads.
     */
    private final ByteBuf buf;

    public MySerialPortDataListener(BmsChannelContext context) {
        this.buf = Unpooled.compositeBuffer();
        this.context = context;
    }

    // 16: data received event
    @Override
    public int getListeningEvents() {
        return 16;
    }

    @Override
    public void serialEvent(SerialPortEvent serialPortEvent) {
        int eventType = serialPortEvent.getEventType();
        if (eventType == 16) {
            byte[] receivedData = serialPortEvent.getReceivedData();
            tryDecode(receivedData);
        } else {
            log.warn("Other event: {}", eventType);
        }
    }

    /**
     * Try to decode message
     */
    private void tryDecode(byte[] read) {
        log.debug("Try read and decode message");
        try {
            if (read != null && read.length > 0) {
                this.buf.writeBytes(read);
                // With no request pending, the exception below clears the buffer, so those bytes
                // are discarded and a failure is reported to the sender.
                Request request = this.context.getCurrentRequest();
                if (request == null)
                    throw new IllegalArgumentException("Request is null");
                DeviceInf deviceInf = request.getDeviceInf();
                AssertionUtils.notNull(deviceInf, "Request device info is null");
                Packet packet = this.context.getDecoderManager().decode(deviceInf.getBmsVersion(), this.buf);
                if (packet != null) {
                    log.debug("Packet is not null");
                    // Cleared before handling, so any bytes after the decoded packet are discarded
                    // along with it.
                    this.buf.clear();
                    IResponse response = this.context.handle(packet);
                    log.debug("Response: {}", JSON.toJSONString(response));
                    context.onReceive(response);
                } else {
                    log.debug("Decode message failed, packet is null");
                }
            }
        } catch (Exception e) {
            log.error("Decode message error", e);
            this.buf.clear();
            context.onFailure(e);
        }
    }

}
