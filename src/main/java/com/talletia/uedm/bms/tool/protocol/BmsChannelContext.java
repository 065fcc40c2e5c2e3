/*
 * Owns one serial-port channel to BMS devices: connect opens an RS485 connection whose listener
 * feeds received bytes back into this object, and starts a SyncSender on its own thread, which
 * send delegates to. Inbound packets reach handle, which pairs them with the request the sender
 * currently holds, bumps that device's receive counter and turns the packet into a response
 * through the handler manager; the listener then passes the response or error to onReceive or
 * onFailure. Per-device counters live in communicationStatus, keyed by device id. connect must run
 * before send, handle, getCurrentRequest or isConnect, since sender and connection are null until
 * then.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.talletia.uedm.bms.tool.protocol.bean.CommunicationInfo;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.codec.DataHandlerManager;
import com.talletia.uedm.bms.tool.protocol.codec.DecoderManager;
import com.talletia.uedm.bms.tool.protocol.codec.EncoderManager;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.common.SyncRequest;
import com.talletia.uedm.bms.tool.protocol.connection.Connection;
import com.talletia.uedm.bms.tool.protocol.connection.RS485Connection;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BmsChannelContext implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(BmsChannelContext.class);
    /**
     * Device id to counters; a device counts as attached to this channel only while it has an
     * entry here, which is what containsDevice and isUsed report.
     */
    private final Map<String, CommunicationInfo> communicationStatus = new HashMap<>();
    private final DecoderManager decoderManager;
    private final EncoderManager encoderManager;
    private final DataHandlerManager handlerManager;
    private Connection connection;
    private final String serialPort;
    private SyncSender sender;

    public BmsChannelContext(EncoderManager encoderManager,
                             DecoderManager decoderManager,
                             DataHandlerManager handlerManager,
                             String serialPort) {
        this.decoderManager = decoderManager;
        this.encoderManager = encoderManager;
        this.handlerManager = handlerManager;
        this.serialPort = serialPort;
    }

    public void connect() throws Exception {
        // The listener gets this context so it can ask for the current request and hand decoded
        // packets back to handle.
        this.connection = new RS485Connection(serialPort, new MySerialPortDataListener(this));
        this.connection.open();
        // The sender is created only after the port opens, so if open throws, no sender thread is
        // started.
        sender = new SyncSender(this);
        new Thread(sender).start();
    }

    public IResponse send(DeviceInf deviceInf, Request request) throws BmsException {
        return sender.send(deviceInf, request);
    }

    public IResponse send(DeviceInf deviceInf, Request request, long requestTimeout) throws BmsException {
        return sender.send(deviceInf, request, requestTimeout);
    }

    /**
     * All responses are handled in this method
     */
    public IResponse handle(Packet packet) throws BmsException {
        // The packet is paired with whatever request the sender is currently holding; no other
        // matching of response to request is done here.
        SyncRequest curRequest = sender.getSyncRequest();
        AssertionUtils.notNull(curRequest, "SyncRequest is null");
        Request request = curRequest.getRequest();
        DeviceInf deviceInf = request.getDeviceInf();
        AssertionUtils.notNull(deviceInf, "Device info is null");
        // The receive is counted before the handler manager runs, so a packet whose handling then
        // throws has still been counted.
        increaseReceive(deviceInf);
        CommunicationInfo communicationInfo = getCommunicationInfo(deviceInf.getDeviceId());
        AssertionUtils.notNull(communicationInfo, "Connection info is null");
        communicationInfo.setCommunicationState(true);
        return handlerManager.handle(request, packet);
    }

    protected void onReceive(IResponse response) {
        sender.onReceive(response);
    }

    protected void onFailure(Throwable e) {
        sender.onFailure(e);
    }

    public Request getCurrentRequest() {
        SyncRequest syncRequest = sender.getSyncRequest();
        if (syncRequest != null) {
            return syncRequest.getRequest();
        }
        return null;
    }

    /**
     * Package-private; counts a send only for a non-blank id that is already registered, the same
     * rule increaseReceive applies.
     */
    void increaseSend(DeviceInf device) {
        String deviceId = device.getDeviceId();
        if (StringUtils.isNotBlank(deviceId)) {
            CommunicationInfo communicationInfo = communicationStatus.get(deviceId);
            if (communicationInfo != null) {
                communicationInfo.increaseSend();
            }
        }
    }

    /**
     * Unregistered or blank device ids are skipped without error, so only devices added through
     * addDeviceIfAbsent accumulate counts.
     */
    private void increaseReceive(DeviceInf device) {
        String deviceId = device.getDeviceId();
        if (StringUtils.isNotBlank(deviceId)) {
            CommunicationInfo communicationInfo = communicationStatus.get(deviceId);
            if (communicationInfo != null) {
                communicationInfo.increaseReceive();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the port first, then stops the sender thread; each step is skipped if connect
        // never created it.
        if (this.connection != null) {
            this.connection.close();
        }
        if (this.sender != null) {
            this.sender.shutdown();
        }
    }

    // --------------------------------start--------------------------------
    // the following methods are about device
    public boolean containsDevice(String deviceId) {
        return communicationStatus.containsKey(deviceId);
    }

    public void addDeviceIfAbsent(String deviceId) {
        // An existing entry and its counters are kept; only a new id gets a fresh
        // CommunicationInfo.
        communicationStatus.putIfAbsent(deviceId, new CommunicationInfo());
    }

    public CommunicationInfo getCommunicationInfo(String deviceId) {
        // For an unregistered id this returns a new CommunicationInfo that is not put into the
        // map, so changes made to it are not kept.
        return communicationStatus.getOrDefault(deviceId, new CommunicationInfo());
    }

    public void removeDevice(String deviceId) {
        communicationStatus.remove(deviceId);
    }

    /**
     * True while at least one device is registered on this channel.
     */
    public boolean isUsed() {
        return !communicationStatus.isEmpty();
    }
    // --------------------------------end----------------------------------

    // ----------------------------------start----------------------------------
    // the following methods are basic

    public boolean isConnect() {
        return connection.isConnect();
    }

    public Connection getConnection() {
        return connection;
    }

    public DecoderManager getDecoderManager() {
        return decoderManager;
    }

    public EncoderManager getEncoderManager() {
        return encoderManager;
    }

    public DataHandlerManager getHandlerManager() {
        return handlerManager;
    }

    public String getSerialPort() {
        return serialPort;
    }
    // ----------------------------------end----------------------------------
}
