/*
 * Describes one command to send: the target device, the command and an optional data-point
 * payload. No constructor sets the device, so it has to be supplied through setDeviceInf. The data
 * stays null for requests built with the no-argument or single-argument constructor, and toString
 * then prints it as null.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.Command;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;

public class Request {

    private DeviceInf deviceInf;

    private Command command;

    private MpDataBean data;

    public Request() {
    }

    public Request(Command command) {
        this.command = command;
    }

    public Request(Command command, MpDataBean data) {
        this.command = command;
        this.data = data;
    }

    @Override
    public String toString() {
        return "{deviceInf=" + deviceInf + ", command=" + command + ", data=" + data + '}';
    }

    public DeviceInf getDeviceInf() {
        return this.deviceInf;
    }

    public Command getCommand() {
        return this.command;
    }

    public MpDataBean getData() {
        return this.data;
    }

    public void setDeviceInf(DeviceInf deviceInf) {
        this.deviceInf = deviceInf;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public void setData(MpDataBean data) {
        this.data = data;
    }
}
