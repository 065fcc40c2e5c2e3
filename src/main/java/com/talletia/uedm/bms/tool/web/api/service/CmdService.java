/*
 * Declares device commands: reading a device's time as a string, setting it with a master id, and
 * a remote-control call that may throw BmsException.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.protocol.exception.BmsException;

public interface CmdService {

    String getDeviceTime(String deviceId);

    void setDeviceTime(String deviceId, String masterId);

    void remoteControl(String deviceId, String cmdId) throws BmsException;
}
