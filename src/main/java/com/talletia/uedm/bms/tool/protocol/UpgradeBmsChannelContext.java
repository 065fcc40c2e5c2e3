/*
 * Owns one serial RS485 channel used for upgrades. connect() opens the connection with a listener
 * that decodes incoming bytes and passes packets and errors back through this context to an
 * UpgradeSyncSender. start() then runs that sender on a shared pool, and close() stops the sender
 * and closes the port.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.talletia.uedm.bms.tool.protocol.connection.Connection;
import com.talletia.uedm.bms.tool.protocol.connection.RS485Connection;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeBmsChannelContext implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(UpgradeBmsChannelContext.class);

    /**
     * Static, so all contexts share these eight threads; each started sender takes one thread for
     * as long as it runs.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(8);

    @Getter
    private boolean connected;

    @Getter
    private Connection connection;

    private UpgradeSyncSender sender;

    @Getter
    private final String serialPort;

    /**
     * Chooses how the listener decodes: true for link-level upgrade packets, false for BMS packets
     * decoded by version; it also chooses whether decode errors go to onFailure or
     * onCommandFailure.
     */
    @Getter
    @Setter
    private boolean decodeTypeStatus = true;
    
    public UpgradeBmsChannelContext(String serialPort) {
        this.serialPort = serialPort;
    }

    /**
     * The connection is opened before the sender exists, so bytes that arrive in between reach a
     * context whose sender is still null.
     */
    public void connect() throws Exception {
        connection = new RS485Connection(serialPort, new UpgradeCustomEventListener(this));
        connection.open();
        sender = new UpgradeSyncSender(this);
        // Needs the sender created on the line above; the serial port name serves as the channel
        // id.
        setChannelIdToSender(serialPort);
        connected = true;
    }

    /**
     * Only valid after connect(), which creates the sender.
     */
    public void start() {
        threadPool.submit(sender); // 启动sender的执行
    }


    protected void onReceive(UpgradeLinkPacket upgradeLinkPacket)  { sender.onReceive(upgradeLinkPacket); }

    protected void onReceive(Packet packet)  { sender.onReceive(packet); }
    
    protected void onFailure(Throwable e) {
        sender.onFailure(e);
    }
    
    protected void onCommandFailure(Throwable e) {
        sender.onCommandFailure(e);
    }

    public void addQueueToSender(String deviceId) throws BusinessException {
        sender.asyncSend(deviceId);
    }


    public void setChannelIdToSender(String channelId) {
        sender.setChannelId(channelId);
    }
    
	public BmsVersion getBmsVersion() {
        return sender.getBmsVersion();
    }

    @Override
    public void close() throws IOException {
        if (connection != null) {
            // Marked disconnected before the sender is stopped and the port is closed; a context
            // that never connected has nothing to close.
            connected = false;
            if (sender != null) {
                sender.shutdown();
            }
            connection.close();
        }
    }

}
