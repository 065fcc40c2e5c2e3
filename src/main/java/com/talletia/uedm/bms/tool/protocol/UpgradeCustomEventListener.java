/*
 * Collects bytes that arrive on the serial port and decodes them into packets for an
 * UpgradeBmsChannelContext. Each data event appends to a buffer kept between events, then decodes
 * with either the upgrade link decoder or the version-based BMS decoder, depending on the
 * context's decode mode. Decoded packets go to the context's onReceive, and any exception clears
 * the buffer and is reported as a failure.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.talletia.uedm.bms.tool.protocol.codec.DecoderManager;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;
import com.talletia.uedm.bms.tool.protocol.upgrade.UpgradeDecoder;
import com.talletia.uedm.bms.tool.web.util.SpringUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeCustomEventListener implements SerialPortDataListener {
    private static final Logger log = LoggerFactory.getLogger(UpgradeCustomEventListener.class);
    private final UpgradeBmsChannelContext context;
    /**
     * A composite buffer that keeps partial frames across events until a full packet can be
     * decoded.
     */
    private final ByteBuf buf;

    public UpgradeCustomEventListener(UpgradeBmsChannelContext context) {
        this.context = context;
        this.buf = Unpooled.compositeBuffer();
    }

    @Override
    public int getListeningEvents() {
        // Only data-received events are subscribed; any other event type reaching serialEvent is
        // just logged.
        return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
    }


    @Override
    public void serialEvent(SerialPortEvent serialPortEvent) {
        int eventType = serialPortEvent.getEventType();
        if (eventType == SerialPort.LISTENING_EVENT_DATA_RECEIVED) {
            tryDecode(serialPortEvent.getReceivedData());
        } else {
            log.warn("Other event: {}", eventType);
        }
    }

    /**
     * 将收到的数据写入缓冲并尝试解析
     */
    private void tryDecode(byte[] read) {
        log.debug("Try read and decode message");
        try {
            if (read != null && read.length > 0) {
                buf.writeBytes(read);
                decode();
            }
        } catch (Exception e) {
            // Drops all buffered bytes after an error so bad data is not decoded again with the
            // next read.
            buf.clear();
            log.error("Decode message error", e);
            if(context.isDecodeTypeStatus()) {
            	context.onFailure(e);
            }else {
            	context.onCommandFailure(e);
            }
        }
    }


    private void decode() throws DecodeException {
    	if(context.isDecodeTypeStatus()) {
            UpgradeDecoder upgradeDecoder = SpringUtil.getBean(UpgradeDecoder.class);
            // A null result means no full frame yet; the bytes stay in buf and are retried when
            // more data arrives.
            UpgradeLinkPacket packet = upgradeDecoder.decodeLink(buf);
            if (packet != null) {
            	log.debug("Packet is not null");
            	// Cleared before dispatch, so any bytes after the decoded frame in the same buffer
            	// are discarded.
            	buf.clear();
            	context.onReceive(packet);
            }else {
            	log.debug("Decode message failed, packet is null");
            }
    	}else {
    		DecoderManager decoderManager = SpringUtil.getBean(DecoderManager.class);
    		// The version comes from the sender through the context and selects the decoder for
    		// BMS packets.
    		BmsVersion bmsVersion = context.getBmsVersion();
    		Packet packet = decoderManager.decode(bmsVersion, buf);
    		// This branch does not clear buf after a packet; buf keeps whatever the decoder left
    		// unread.
    		if (packet != null) {
    			context.onReceive(packet);
    		}
    	}

    }
    
}
