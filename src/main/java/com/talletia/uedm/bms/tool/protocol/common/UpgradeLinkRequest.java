/*
 * Wraps an upgrade payload together with a target device byte and the device connection info.
 * ProtocolConstant.UPGRADE_DEVICE gives the usual target, 0x29. The two-argument constructor
 * leaves deviceInf null, so it has to be set separately.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;

import io.netty.buffer.ByteBuf;

public class UpgradeLinkRequest {

    private DeviceInf deviceInf;

    /**
     * Single-byte target address; Java bytes are signed, so values from 0x80 up print as negative
     * in toString, for example 0x81 prints as -127.
     */
    private byte destinationDevice;

    private ByteBuf data;

    public UpgradeLinkRequest() {

    }

    public UpgradeLinkRequest(byte destinationDevice, ByteBuf data) {
        this.destinationDevice = destinationDevice;
        this.data = data;
    }

    @Override
    public String toString() {
        return "{" +
                "deviceInf=" + deviceInf +
                ", destinationDevice=" + destinationDevice +
                ", data=" + data +
                '}';
    }

    public DeviceInf getDeviceInf() {
        return deviceInf;
    }

    public byte getDestinationDevice() {
        return destinationDevice;
    }

    public ByteBuf getData() {
        return this.data;
    }

    public void setDeviceInf(DeviceInf deviceInf) {
        this.deviceInf = deviceInf;
    }

    public void setDestinationDevice(byte destinationDevice) {
        this.destinationDevice = destinationDevice;
    }

    public void setData(ByteBuf data) {
        this.data = data;
    }
}
